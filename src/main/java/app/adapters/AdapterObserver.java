/*
 * Forwards a change notice from any adapter it is registered on to the owning composite, so the
 * combined list refreshes.
 */
package app.adapters;

import android.database.DataSetObserver;

public class AdapterObserver extends DataSetObserver {

    public final CompositeAdapter mOwner;

    public AdapterObserver(CompositeAdapter owner) {
        this.mOwner = owner;
    }

    @Override
    public void onChanged() {
        mOwner.notifyDataSetChanged();
    }

}
