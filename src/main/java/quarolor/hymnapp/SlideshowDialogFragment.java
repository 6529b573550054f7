/*
 * Opens full screen, shows the page at "position", and keeps a count label in step with the
 * current page. Both arguments must be present: newInstance sets none, so the caller has to call
 * setArguments before the dialog is shown, or getArguments() returns null.
 */
package quarolor.hymnapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

/** Shows the drawables of argument "images" full screen, from argument "position", swipeable. */
public class SlideshowDialogFragment extends DialogFragment {

    static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why it happens in onCreate
        // and not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slideshow, container, false);
        ViewPager2 viewPager = v.findViewById(R.id.viewpager);
        final TextView lblCount = v.findViewById(R.id.lbl_count);
        // This is an unchecked cast: a bundle whose "images" entry holds anything other than a
        // list of Integers would only fail later, when an element is used.
        final ArrayList<Integer> images = (ArrayList<Integer>) getArguments().getSerializable("images");
        viewPager.setAdapter(new ViewPagerAdapter(images, getActivity()));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The page position starts at 0, so the label gets 1-based numbers; for example,
                // the third of five images gives 3 and 5.
                lblCount.setText(getString(R.string.slide_count, position + 1, images.size()));
            }
        });
        // Passing false jumps straight to the requested page without the scroll animation.
        viewPager.setCurrentItem(getArguments().getInt("position"), false);
        return v;
    }
}
