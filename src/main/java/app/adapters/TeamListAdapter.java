/*
 * Lists teams from a cursor and shows each team's name and a logo loaded over the network. The
 * image loader comes from the activity's dependency injector at construction. Rows are reused
 * through a holder kept in the row tag. getItem and getView both move the one shared cursor, so
 * after either call the cursor sits on the last row asked for.
 */
package app.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belsanex.shared.R;
import com.google.inject.Injector;

import roboguice.RoboGuice;

public class TeamListAdapter extends BaseAdapter {
    @NonNull
    public final Cursor cursor;

    @NonNull
    public final Activity activity;

    @NonNull
    public final ImageLoader imageLoader;

    public TeamListAdapter(@NonNull Activity activity, @NonNull Cursor c) {
        cursor = c;
        this.activity = activity;

        Injector injector = RoboGuice.getInjector(activity);
        imageLoader = injector.getInstance(ImageLoader.class);
    }

    public int getCount() {
        return cursor.getCount();
    }

    public Object getItem(int position) {
        cursor.moveToPosition(position);
        // Returns the shared cursor itself, positioned at the row, so a later move changes what
        // the caller sees.
        return cursor;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.teams_list_item, parent, false);
            holder = new ViewHolder();
            holder.logoView = convertView.findViewById(R.id.image);
            holder.nameView = convertView.findViewById(android.R.id.text1);
            // The holder is saved in the tag so recycled rows skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        cursor.moveToPosition(position);

        String teamName = cursor.getString(cursor.getColumnIndex("teamName"));
        String logoId = cursor.getString(cursor.getColumnIndex("teamLogo"));

        holder.nameView.setText(teamName);

        // Guarded because findViewById may find no image view in the inflated layout.
        if (holder.logoView != null) {
            holder.logoView.setImageUrl(logoId, imageLoader);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView nameView;
        public NetworkImageView logoView;
    }

}
