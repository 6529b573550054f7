/*
 * The navigation host named by activity_main's nav_host_fragment tag. Each screen adds its own
 * layout into this view with addView(view, 0); NavHostFragment's own view is a
 * FragmentContainerView, which refuses views that do not belong to a fragment, so this host
 * returns a plain FrameLayout carrying the fragment's id instead.
 */
package quarolor.hymnapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

public class ContentNavHostFragment extends NavHostFragment {

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout host = new FrameLayout(inflater.getContext());
        host.setId(getId());
        return host;
    }
}
