/*
 * Shows a list of strings in a layout the caller chooses. Each string is written into the given
 * text view, and each filled row is tagged with a fixed marker value under an app resource key.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belsanex.shared.R;

import java.util.List;

public class StringArrayAdapter extends ArrayAdapter<String> {
    /**
     * This is the same list handed to the base adapter, and getView reads it directly by position.
     */
    public final List<String> items;
    public final LayoutInflater inflater;
    public final int layoutResId;
    public final int textViewId;

    /**
     * The value stored on each filled row under the picker tag key.
     */
    public static final Long pickerTag = 23492L;

    public StringArrayAdapter(Context context, int layoutResourceId, int textViewResourceId, List<String> objects) {
        super(context, layoutResourceId, textViewResourceId, objects);
        this.items = objects;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResourceId;
        this.textViewId = textViewResourceId;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // reuse views
        if (convertView == null) {
            // Inflated without attaching, because the list view adds the row itself.
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        String item = items.get(position);
        // A null string leaves the row as it was, untagged and without new text, so a recycled
        // view can still carry its old content.
        if (item != null) {
            convertView.setTag(R.id.opponentpickerapiadapter_identifier, StringArrayAdapter.pickerTag);

            TextView textView = convertView.findViewById(textViewId);
            if (textView != null) {
                textView.setText(item);
            }
        }

        return convertView;
    }
}
