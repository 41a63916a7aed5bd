package app.webview;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import roboguice.RoboGuice;

/**
 * An androidx Fragment that RoboGuice injects, as roboguice.fragment.RoboFragment does for the old
 * support library: @Inject members in onCreate, view members once the view exists.
 */
public class WebBaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectViewMembers(this);
    }
}
