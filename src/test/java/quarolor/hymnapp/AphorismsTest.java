/*
 * Checks the paged aphorism list: first-page content, loading the next page on scroll, likes
 * round-tripped through the service, sharing, and the offline retry. Tests start Aphorisms and
 * wait through loaded() until at least two rows are drawn and the loading footer is gone, then act
 * on row views. Likes depend on a login row stored beforehand. The two private helpers read a
 * row's text and the drawable resource behind its like icon.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AphorismsTest extends AppTest {

    @Test
    public void firstPageShowsTextAndTranslationAndScrollingLoadsTheNext() {
        // With the language preference set to "gu", the English first row keeps its translation
        // field hidden, while the second row shows its text with the English translation under it.
        context.getSharedPreferences("applang", 0).edit().putString("langname", "gu").commit();
        Aphorisms screen = start(Aphorisms.class);
        ListView list = loaded(screen);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Truth spoken gently is still truth.", text(first, R.id.apho_text));
        assertFalse(first.findViewById(R.id.apho_eng_text).isShown());
        assertEquals("અપેક્ષા વગર સેવા કરો, હૃદય હળવું થશે.", text(second, R.id.apho_text));
        assertEquals("Serve without expecting, and the heart grows light.", text(second, R.id.apho_eng_text));
        assertTrue(second.findViewById(R.id.apho_eng_text).isShown());
        // The first page holds ten rows, and selecting the last one triggers the next request
        // until the list reaches twenty.
        assertEquals(10, list.getCount());

        list.setSelection(list.getCount() - 1);
        waitUntil(() -> list.getCount() == 20);
        assertTrue(visibleTexts(screen).contains("દરેક સવાર નવું પાનું છે; તેને સારી રીતે લખો."));
    }

    @Test
    public void aFailedLoadEndsTheSpinnerAndSaysSo() {
        assertFailedLoadEndsTheSpinnerAndSaysSo(Aphorisms.class);
    }

    @Test
    public void shownRowsLeaveNoDatabaseOpen() {
        // Building every row's view must not leave any additional SQLite database open.
        assertRowsLeaveNoDatabaseOpen(loaded(start(Aphorisms.class)));
    }

    @Test
    public void likeAndUnlikeAreStored() {
        // Stores asha's login row. Her second aphorism starts liked (like2) and the first not
        // (like1).
        signIn();
        ListView list = loaded(start(Aphorisms.class));
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals(R.drawable.like2, likeIcon(second));

        // Each tap shows a progress message while posting, and the icon flips only once the reply
        // arrives.
        second.findViewById(R.id.likelayout).performClick();
        assertEquals("Please Wait. Posting your unlike.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        waitUntil(() -> likeIcon(second) == R.drawable.like1);
        first.findViewById(R.id.likelayout).performClick();
        assertEquals("Please Wait. Posting your like.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        waitUntil(() -> likeIcon(first) == R.drawable.like2);

        // Reopening the screen loads both states back swapped, so both changes were stored.
        ListView again = loaded(start(Aphorisms.class));
        assertEquals(R.drawable.like2, likeIcon(again.getChildAt(0)));
        assertEquals(R.drawable.like1, likeIcon(again.getChildAt(1)));
    }

    @Test
    public void likeWithoutLoginAsksToLogInAndOfflineSaysSo() {
        ListView list = loaded(start(Aphorisms.class));
        View card = list.getChildAt(0);

        // Without a login row, the tap only asks the person to log in.
        card.findViewById(R.id.likelayout).performClick();
        assertEquals("For posting like, kindly login in the app.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        offline();
        // Offline, the tap is refused with a toast and the icon stays like1.
        card.findViewById(R.id.likelayout).performClick();
        assertEquals("Internet connectivity currently not available.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.like1, likeIcon(card));
    }

    @Test
    public void likeRefusedByTheServiceShowsItsReason() {
        // A login row for an address the service refuses to accept for likes, so the tap reaches
        // the service and its reason is shown.
        new BhajProfileDBAdapter(context).insertlogin("Mr.", "", "Old", "Member", "", "India", "91", "9000000000",
                "True", "True", "gone@example.com");
        ListView list = loaded(start(Aphorisms.class));
        View card = list.getChildAt(0);

        card.findViewById(R.id.likelayout).performClick();
        waitUntil(() -> "Please login to like this.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(R.drawable.like1, likeIcon(card));
    }

    @Test
    public void shareOne() {
        ListView list = loaded(start(Aphorisms.class));
        list.getChildAt(1).findViewById(R.id.sharelayout).performClick();

        // Sharing wraps an ACTION_SEND intent in a chooser, and its text ends with the detail link
        // for the second row's quote id.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Aphorism - Kaka Bhajans", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.hymns.example/quotes/detail.aspx?quoteid=2"));
    }

    @Test
    public void offlineShowsRetryThatLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before going offline so it can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        Aphorisms screen = start(Aphorisms.class);
        View retry = screen.findViewById(R.id.nointernet);
        assertTrue(retry.isShown());

        // While still offline, retry only shows a toast. Once the network is restored, retry hides
        // itself and loads the first page.
        retry.performClick();
        assertEquals("Internet connectivity currently not available.", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        assertFalse(retry.isShown());
        assertEquals("Truth spoken gently is still truth.", text(loaded(screen).getChildAt(0), R.id.apho_text));
    }

    /**
     * Reads text from a row view, where AppTest.text reads from an activity.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int likeIcon(View card) {
        // Robolectric records which resource a drawable was created from, so the like state is
        // compared by resource id.
        return shadowOf(((ImageView) card.findViewById(R.id.likethumb)).getDrawable()).getCreatedFromResId();
    }
}
