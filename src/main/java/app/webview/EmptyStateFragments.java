/*
 * Empty-state screens are built from a layout id and an optional click listener. newInstance
 * stores the id in the arguments and the listener in a plain field. onCreateView inflates the
 * layout and hands the listener to every clickable view and Button in the tree. The id lives in
 * the arguments bundle, so only the layout survives the fragment being recreated.
 */
package app.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Empty-state screens: a layout shown in place of a list that has nothing to show, whose buttons
 * (or the whole view) lead the user to the action that fills it.
 */
public final class EmptyStateFragments {
    /**
     * Arguments key under which newInstance stores the layout resource id.
     */
    public static final String ARG_LAYOUT = "app.webview.EmptyStateFragments.layout";

    private EmptyStateFragments() {
    }

    /**
     * @param layout the layout to show
     * @param click  called when the layout or one of its buttons is clicked
     */
    @NonNull
    public static Fragment newInstance(@LayoutRes int layout, @Nullable View.OnClickListener click) {
        final EmptyStateFragment fragment = new EmptyStateFragment();
        final Bundle args = new Bundle();
        // The layout id goes into the arguments so it outlives the fragment instance; the listener
        // is kept only in the field.
        args.putInt(ARG_LAYOUT, layout);
        fragment.setArguments(args);
        fragment.click = click;
        return fragment;
    }

    /**
     * The fragment behind {@link #newInstance}. The listener is not kept in the arguments, so a
     * fragment the system restores shows its layout without it until the host replaces it.
     */
    public static class EmptyStateFragment extends Fragment {
        @Nullable
        public View.OnClickListener click;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // requireArguments throws when the fragment was made without arguments, so it must be
            // built through newInstance.
            final View view = inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false);
            if (click != null) {
                hookClick(view, click);
            }
            return view;
        }

        /**
         * Sets the listener on the view itself when it is clickable, and on every button inside it.
         */
        private static void hookClick(@NonNull View view, @NonNull View.OnClickListener listener) {
            // Buttons get the listener even if not yet clickable, and setOnClickListener makes a
            // view clickable. Other views, such as a plain TextView, are skipped unless already
            // clickable.
            if (view.isClickable() || view instanceof Button) {
                view.setOnClickListener(listener);
            }
            // A clickable group gets the listener and its buttons get it too, because the children
            // are visited whatever the group's own result was.
            if (view instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    hookClick(group.getChildAt(i), listener);
                }
            }
        }
    }
}
