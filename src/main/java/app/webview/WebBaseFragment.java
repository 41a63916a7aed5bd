/*
 * Adds RoboGuice injection to androidx fragments. onCreate fills @Inject members through the host
 * activity's injector. onViewCreated then fills @InjectView fields with injectViews, which
 * BaseDialogFragment also uses. The order matters: @Inject members exist from onCreate on, view
 * fields only once the view exists.
 */
package app.webview;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * An androidx Fragment that RoboGuice injects, as roboguice.fragment.RoboFragment does for the old
 * support library: @Inject members in onCreate, @InjectView members once the view exists.
 */
public class WebBaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views do not exist yet in onCreate, so only the non-view members are injected here.
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectViews(this, view);
    }

    /**
     * Sets the target's @InjectView fields to the views with their ids. RoboGuice 3 injects views
     * into activities, views and the old library's fragments only, not into androidx fragments: it
     * files their fields under the host activity and fills them from the activity's content when
     * that is set, before a restored fragment has a view, so those fields are @Nullable.
     */
    public static void injectViews(Object target, View view) {
        // The walk goes up the superclass chain until Object, so @InjectView fields declared in
        // base classes are set too.
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView != null) {
                    try {
                        // setAccessible lets private fields be written.
                        field.setAccessible(true);
                        // findViewById returns null for an id the view does not hold, so such a
                        // field is set to null rather than left alone.
                        field.set(target, view.findViewById(injectView.value()));
                    } catch (IllegalAccessException e) {
                        // The checked exception is wrapped; after setAccessible it is not expected
                        // for a plain instance field.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
