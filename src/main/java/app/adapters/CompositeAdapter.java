/*
 * Joins several adapters into one list and puts a label row before each section's rows. Sections
 * keep the order they were added in a linked map, and each position-based method walks that map
 * the same way. Each section takes its item count plus one slot for its label, and the position is
 * reduced by that size until it falls inside a section. One shared observer is registered on every
 * added adapter, so a change in any section refreshes the whole list. View type 0 is kept for
 * labels, and each section's own types are shifted up past the types of all earlier sections.
 */
package app.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompositeAdapter extends BaseAdapter implements MarkerBB {

    /**
     * The linked map keeps sections in the order added. Adding an existing name replaces its
     * adapter, but the label is still appended again.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<>();
    public final DataSetObserver observer;
    public final ArrayAdapter<String> labels;

    public CompositeAdapter(Context c, int labelsResourceId) {
        this.observer = new AdapterObserver(this);
        this.labels = new ArrayAdapter<>(c, labelsResourceId);
    }

    public void addSection(String section, Adapter adapter) {
        this.labels.add(section);
        this.sections.put(section, adapter);

        // Any data change in this section now calls notifyDataSetChanged on the composite.
        adapter.registerDataSetObserver(observer);
    }

    public int getCount() {
        if (sections == null) {
            return 0;
        }
        int total = 0;
        for (Adapter adapter : sections.values()) {
            if (adapter != null) {
                // Plus one for the section's label row; e.g. sections of 3 and 2 items give 7
                // rows.
                total += adapter.getCount() + 1;
            }
        }
        return total;
    }

    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> section: this.sections.entrySet()) {
            Adapter adapter = section.getValue();
            int size = adapter.getCount() + 1;

            // Position 0 inside a section is its label row, and for it the section's adapter
            // itself is returned, not the label text.
            if (position == 0) {
                return section.getValue();
            }

            if (position < size) {
                return adapter.getItem(position - 1);
            }

            // Skip past this section; e.g. with sizes 4 and 3, position 5 becomes 1 here and then
            // maps to item 0 of the second section.
            position -= size;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        // Starts at 1 for the shared label type, then adds each section's type count.
        int total = 1;
        for (Adapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    public int getItemViewType(int position) {
        int type = 1;
        for (Map.Entry<String, Adapter> section: this.sections.entrySet()) {
            Adapter adapter = section.getValue();
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return 0;
            }

            if (position < size) {
                // Offset by the label type and all earlier sections' types; e.g. type 0 in the
                // second section, after a first section with 2 types, becomes 1 + 2 + 0 = 3.
                return type + adapter.getItemViewType(position - 1);
            }

            position -= size;
            type += adapter.getViewTypeCount();
        }
        // -1 when the position is past the last row.
        return -1;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Repeats the getItemViewType walk inline. Only label rows (type 0) are disabled, and a
     * position past the end keeps -1 and so counts as enabled.
     */
    public boolean isEnabled(int position) {
        int type = -1;
        int viewTypeInitialIndex = 1;
        for (Adapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                type = 0;
                break;
            }
            if (position < size) {
                type = viewTypeInitialIndex
                        + adapter.getItemViewType(position - 1);
                break;
            }
            position -= size;
            viewTypeInitialIndex += adapter.getViewTypeCount();
        }
        return type != 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Map.Entry<String, Adapter> section: this.sections.entrySet()) {
            Adapter adapter = section.getValue();
            int size = adapter.getCount() + 1;

            if (position == 0) {
                // Labels are indexed by section number, matching the order in which addSection
                // filled both. A recycled view is handed on only if it is a TextView.
                return (labels.getView(sectionnum,
                        (convertView instanceof TextView) ? convertView : null,
                        parent));
            }

            if (position < size) {
                // Item rows get a recycled view only if it is a LinearLayout, so label TextViews
                // are not passed to section adapters.
                return (adapter.getView(position - 1,
                        (convertView instanceof LinearLayout) ? convertView : null,
                        parent));

            }

            position -= size;
            sectionnum++;
        }
        return null;
    }

    public boolean isEmpty() {
        int count = 0;
        if (sections == null) {
            count = 0;
        } else {
            for (Adapter adapter : this.sections.values()) {
                if (adapter != null) {
                    count += adapter.getCount() + 1;
                }
            }
        }
        // Each section counts its label row, so the list is empty only when no non-null section
        // has been added.
        return count == 0;
    }

    public boolean hasStableIds() {
        return false;
    }
}
