/*
 * Binds rows of a team cursor to list items. newView inflates the team row layout, and bindView
 * fills its text view with the team name.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.belsanex.shared.R;

public class TeamCursorAdapter extends CursorAdapter {
    public final LayoutInflater inflater;

    public final int idColumn;
    public final int nameColumn;

    public TeamCursorAdapter(Context context, Cursor cursor, SQLiteDatabase ignore) {
        super(context, cursor);

        inflater = LayoutInflater.from(context);

        // Column indexes come from the cursor given here, so any cursor swapped in later must use
        // the same column order.
        idColumn = cursor.getColumnIndex(BaseColumns._ID);
        nameColumn = cursor.getColumnIndex("teamName");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = view.findViewById(android.R.id.text1);

        // The id column is read as text and parsed, then set as the text view's view id, so each
        // row's view id is the team's row id.
        int id = Integer.parseInt(cursor.getString(idColumn));
        textView.setId(id);

        String name = cursor.getString(nameColumn);
        textView.setText(name);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.teams_list_item, parent,false);
    }
}
