/*
 * Shows SearchNode results as titled rows and turns a clicked row back into a SearchNode. getView
 * writes the node's title into the configured text view and stores every node field as a view tag
 * under its own id. readNodeFromView reads those tags back, so both methods must agree on the tag
 * ids and value types.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.belsanex.shared.Data.SearchNode;
import com.belsanex.shared.R;

import java.util.List;

/**
 * Opponent picker adapter.
 */
public class OpponentPickerAdapter extends ArrayAdapter<SearchNode> implements ListAdapter {
	/**
	 * Constructor
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 */
	public OpponentPickerAdapter(@NonNull final Context context,
								 @LayoutRes final int resource,
								 @IdRes final int textViewResourceId,
								 @NonNull final List<SearchNode> objects) {
		super(context, resource, textViewResourceId, objects);
		
		this.layoutResId = resource;
		this.textViewResId = textViewResourceId;
		
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// nodes is the same list reference handed to ArrayAdapter, and getView reads rows from it
		// directly.
		this.nodes = objects; 
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@NonNull
	@Override
	public View getView(final int position, final View convertView,
						@NonNull final ViewGroup parent) {
		// Inflate the view
		
		View view = convertView;
		
		if (view == null) {
			view = this.inflater.inflate(this.layoutResId, parent, false);
		}
		
		final SearchNode item = this.nodes.get(position);
		
		// A null entry skips both the title and the tags, so the view is returned with whatever
		// text and tags it already had.
		if (item != null) {
			// Read title
						
			final TextView itemView = (TextView)view.findViewById(this.textViewResId);
			
			if (itemView != null) {
				itemView.setText(item.Title);
			}
			
			// Update tags
			
			view.setTag(R.id.opponentpickerapiadapter_identifier, item.Identifier);
			view.setTag(R.id.opponentpickerapiadapter_title, item.Title);
			view.setTag(R.id.opponentpickerapiadapter_isteamresult, item.IsTeamResult);
			view.setTag(R.id.opponentpickerapiadapter_url, item.Url);
			view.setTag(R.id.opponentpickerapiadapter_reason, item.Reason);
			view.setTag(R.id.opponentpickerapiadapter_selector, item.Selector);
			view.setTag(R.id.opponentpickerapiadapter_disclosure, item.Disclosure);
		}
		
		return view;
	}
	
	/**
	 * Try to find the node from the passed-in view.
	 * @param view
	 * @return
	 */
	public static SearchNode readNodeFromView(final View view) {
		final SearchNode node = new SearchNode();
		
		// A view whose identifier tag equals StringArrayAdapter.pickerTag yields a node holding
		// only that identifier; every other field stays unset.
		if (view.getTag(R.id.opponentpickerapiadapter_identifier) != null &&
			StringArrayAdapter.pickerTag.equals(view.getTag(R.id.opponentpickerapiadapter_identifier))) {
			
			node.Identifier = StringArrayAdapter.pickerTag;
			
			return node;
		}
		
		// Each tag is cast to the type getView stored; a tag of another type throws
		// ClassCastException, and a missing tag comes back as null.
		node.Identifier = (Long)view.getTag(R.id.opponentpickerapiadapter_identifier);
		node.Title = (String)view.getTag(R.id.opponentpickerapiadapter_title);
		node.IsTeamResult = (Boolean)view.getTag(R.id.opponentpickerapiadapter_isteamresult);
		node.Url = (String)view.getTag(R.id.opponentpickerapiadapter_url);
		node.Reason = (String)view.getTag(R.id.opponentpickerapiadapter_reason);
		node.Selector = (String)view.getTag(R.id.opponentpickerapiadapter_selector);
		node.Disclosure = (Boolean)view.getTag(R.id.opponentpickerapiadapter_disclosure);
		
		return node;
	}

	/**
	 * Data
	 */
	@NonNull
	public final List<SearchNode> nodes;
	
	/**
	 * Layout inflater.
	 */
	public final LayoutInflater inflater;
	
	/**
	 * Layout resource id.
	 */
	@LayoutRes
	public final int layoutResId;
	
	/**
	 * TextView with item text.
	 */
	@IdRes
	public final int textViewResId;
}
