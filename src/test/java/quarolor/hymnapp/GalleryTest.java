/*
 * Opens the image gallery and taps grid cells and single photos with real touch events, checking
 * that each tap opens the dialog fragment tagged "slideshow" at the picture tapped, with the
 * correct "n of total" label. tap() scrolls the view into sight, sends a down and an up at its
 * centre through the window's root view, and then idles the main looper. assertSlideshow() reads
 * the count and the current pager page, then dismisses the dialog so the next tap opens a new one.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;

public class GalleryTest extends AppTest {

    @Test
    public void gridsAndSinglePhotosOpenTheSlideshowAtTheTappedPicture() {
        ImageGallery gallery = start(ImageGallery.class);
        RecyclerView satguru = gallery.findViewById(R.id.satguruimgallery);
        RecyclerView mata = gallery.findViewById(R.id.mataimgallery);

        // Child index 3 is the fourth cell, so the label reads "4 of 16".
        tap(gallery, satguru.getChildAt(3));
        assertSlideshow(gallery, "4 of 16", R.drawable.girnar_4th);
        tap(gallery, mata.getChildAt(11));
        assertSlideshow(gallery, "12 of 16", R.drawable.mataone);
        // A single photo opens a slideshow holding just that one picture.
        tap(gallery, gallery.findViewById(R.id.satguru));
        assertSlideshow(gallery, "1 of 1", R.drawable.babajimaharaj);
        tap(gallery, gallery.findViewById(R.id.kaka));
        assertSlideshow(gallery, "1 of 1", R.drawable.kaka_photo);
    }

    /** Checks the slideshow's count and the picture it shows, then closes it. */
    private static void assertSlideshow(FragmentActivity screen, String count, int picture) {
        DialogFragment slideshow = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("slideshow");
        View shown = slideshow.getDialog().getWindow().getDecorView();
        assertEquals(count, ((TextView) shown.findViewById(R.id.lbl_count)).getText().toString());
        ViewPager2 pager = shown.findViewById(R.id.viewpager);
        // ViewPager2 keeps its pages in an inner RecyclerView, which is its first child.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        ImageView page = (ImageView) pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        assertEquals(picture, shadowOf(page.getDrawable()).getCreatedFromResId());
        slideshow.dismiss();
        // Idling lets the dismissal finish before the next tap is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the view, scrolled into sight first. */
    private static void tap(FragmentActivity screen, View view) {
        // Passing true scrolls at once, with no animation.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch lands at the centre: a 200×100 view at (100, 400) is tapped at (200, 450).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        // Sending the event through the decor view makes it pass through every parent's touch
        // handling, as a real finger's would.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a tap rather than a
        // long press.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
