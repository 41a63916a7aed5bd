/*
 * Gives dialogs the same injection as WebBaseFragment. onCreate fills @Inject members through the
 * activity's injector, and onViewCreated fills @InjectView fields with
 * WebBaseFragment.injectViews. getDatabase asks that same injector for its SQLiteDatabase. All of
 * them reach the injector through getActivity, so the fragment must be attached.
 */
package app.webview;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/**
 * An androidx DialogFragment that RoboGuice injects (@Inject members in onCreate, @InjectView
 * members once the view exists), with the app's database and injector at hand.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getInjector().injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated only runs when onCreateView returned a view, so a dialog built without one
        // keeps its @InjectView fields unset.
        WebBaseFragment.injectViews(this, view);
    }

    public RoboInjector getInjector() {
        return RoboGuice.getInjector(getActivity());
    }

    public SQLiteDatabase getDatabase() {
        return getInjector().getInstance(SQLiteDatabase.class);
    }
}
