/*
 * Shows game roster entries in a list view as two-line rows of jersey number and name. getView
 * recycles rows through a ViewHolder stored in each view's tag and fills them from the list given
 * to the constructor. getCount treats a null list as empty.
 */
package app.football.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsanex.football.R;
import com.belsanex.football.data.GameRosterItem;

import java.util.List;

public class RosterAdapter extends ArrayAdapter<GameRosterItem> {
	public final Context context;
	public final List<GameRosterItem> items;
	
	public RosterAdapter(Context context, int resource, int textViewResourceId, List<GameRosterItem> players) {
		super(context, resource, textViewResourceId, players);
		this.context = context;
		this.items = players;
	}
	
	@Override
	public int getCount() {
		// Overridden so a null list counts as zero rows instead of failing on size().
		return this.items == null ? 0 : this.items.size();
	}
	
	@Override
	@NonNull
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			//Inflate a new view.
			convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list_item_2_rosterlist, parent, false);
			
			holder = new ViewHolder();
			holder.jerseyView = (TextView)convertView.findViewById(android.R.id.text1);
			holder.nameView = (TextView)convertView.findViewById(android.R.id.text2);
			
			//Save the holder object within the layout so it can be retrieved later.
			convertView.setTag(holder);
		}
		else {
			//View already exists, so retrieve the holder object.
			holder = (ViewHolder)convertView.getTag();
		}
		
		final GameRosterItem item = this.items.get(position);
		// A null entry skips the update. A null jersey or name is shown as empty text rather than
		// being passed to setText.
		if(item != null) {
			holder.jerseyView.setText(item.jersey == null ? "" : item.jersey);
			holder.nameView.setText(item.name == null ? "" : item.name);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the jersey and name views so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView jerseyView;
		public TextView nameView;
	}
}
