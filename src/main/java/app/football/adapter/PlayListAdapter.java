/*
 * Feeds a list of plays to a list view, one two-line row per play showing its location and action.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag. It reads the play at
 * the row's position from the shared list and fills the row only when both the play and its first
 * event exist. Otherwise it logs a warning unless Flags.quiet is set. The action text is built
 * with the database handed to the constructor.
 */
package app.football.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.helper.Flags;

import com.belsanex.football.R;
import com.belsanex.football.data.Play;
import com.belsanex.shared.Data.SynchronizedObject;
import com.belsanex.shared.util.Guid;

import java.util.List;
import java.util.Locale;

public class PlayListAdapter extends ArrayAdapter<Play> {
	public final Context context;
	/**
	 * The same list reference given to the superclass, so the indices getView reads match the rows
	 * the adapter counts.
	 */
	public final List<Play> plays;
	
	/**
	 * Passed to Play.getAction for every bound row; this adapter neither opens nor closes it.
	 */
	public final SQLiteDatabase database;
	
	public PlayListAdapter(Context context, int resource, List<Play> plays, SQLiteDatabase database) {
		super(context, resource, plays);
		this.context = context;
		this.plays = plays;
		
		this.database = database;
	}
	
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		// Only when no recycled row is offered are the layout inflated and both text views looked
		// up. Reused rows get the cached holder back from their tag instead.
		if(convertView == null) {
			//Inflate a new view.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list_item_2_calllist, parent, false);
			
			holder = new ViewHolder();
			holder.locationView = (TextView)convertView.findViewById(android.R.id.text1);
			holder.actionView = (TextView)convertView.findViewById(android.R.id.text2);
			
			//Save the holder object within the layout so it can be retrieved later.
			convertView.setTag(holder);
		}
		else {
			//View already exists, so retrieve the holder object.
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Play play = this.plays.get(position);
		if(play == null) {
			// The plural suffix is dropped only when the list size is exactly 1. For example,
			// position 3 of a one-item list logs "...index 3 out of a list of 1 item."
			final String sWarning = String.format(Locale.US, "Could not load the requested list item at index %d out of a list of %d item%s.", position, this.plays.size(), this.plays.size() != 1 ? "s" : "");
			if(!Flags.quiet)
				Log.w("ds.PlayListItemAdapter", sWarning);
		}
		else {
			final SynchronizedObject firstEvent = play.firstEvent;
			if(firstEvent == null) {
				final String sWarning = new StringBuilder().append("No first event for play number ").append(play.getPlayNumber()).toString();
				if(!Flags.quiet)
					Log.w("ds.PlayListItemAdapter", sWarning);
			}
			else {
				// Kept on the holder so code that has the row view can read the play's first-event
				// creator through getTag.
				holder.creatorGuid = firstEvent.CreatorGuid;
				
				holder.locationView.setText(play.getLocation());
				holder.actionView.setText(play.getAction(true, this.database));
			}
		}
		
		return convertView;
	}
	
	/**
	 * Per-row cache of the two text views plus the creator guid of the play last bound to that
	 * row.
	 */
	public static class ViewHolder {
		public Guid creatorGuid;
		
		public TextView locationView;
		public TextView actionView;
	}
}
