/*
 * Tests the home screen: the three daily cards loaded from the server, the video strip and book
 * pager, the screens each card and link opens, the once-a-day data version check, the offline
 * retry panels and the double-back exit. Before each test, Home's background tasks are set to run
 * on the main thread, so the cards can be checked straight after start. Expected card texts are
 * read from the same served XML and picked out with tag, so the assertions follow the served data
 * rather than fixed strings.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Home: the day's hymn, experience and aphorism, the video strip, the books, its links, the data check. */
public class ShellHomeTest extends AppTest {

    /** The text of element `name` in part `part` of the served XML. */
    private static String tag(String xml, String part, String name) {
        // In DOTALL mode the greedy leading .* reaches the last opening part tag, then the lazy
        // groups take the first name element after it. For example, part HymnDetail and name
        // uni_title gives the text of that uni_title. If nothing matches, replaceAll returns the
        // whole XML unchanged.
        return xml.replaceAll("(?s).*<" + part + ">.*?<" + name + ">(.*?)</" + name + ">.*", "$1");
    }

    @Before
    public void runHomeTasksOnTheMainThread() {
        // The tests assert loaded cards and started screens right after start, without waiting.
        runTasksOnMainThread();
    }

    /**
     * All three cards have to be shown; if any one is missing, that part has not loaded.
     */
    private static boolean loaded(Home home) {
        return home.findViewById(R.id.bhajan).isShown() && home.findViewById(R.id.postexp).isShown()
                && home.findViewById(R.id.apholayout).isShown();
    }

    @Test
    public void homeShowsTheDaysHymnExperienceAndAphorism() throws Exception {
        Home home = start(Home.class);
        assertTrue(loaded(home));
        XMLParser parser = new XMLParser();
        // Fetches the served data XML for English with an empty email, to work out the expected
        // texts.
        String xml = parser.getXmlFromUrl(server.url() + "/app-services/get_random_data.aspx?language=en&email=");

        // The hymn body is a separate file whose address is in uni_file; it is fetched and
        // trimmed.
        String hymnText = parser.getXmlFromUrl(tag(xml, "HymnDetail", "uni_file")).trim();
        assertEquals(tag(xml, "HymnDetail", "uni_title"), text(home, R.id.bhajtitle));
        assertEquals("Hymn No " + tag(xml, "HymnDetail", "BhajNo") + " | Date: " + tag(xml, "HymnDetail", "bhajan_date"),
                text(home, R.id.bhajhead));
        // A line that starts with a space is shown indented by three tabs: for example, "a\n b"
        // appears as "a\n\t\t\tb".
        assertEquals(hymnText.replace("\n ", "\n\t\t\t"), text(home, R.id.bhajtext));

        String expText = parser.getXmlFromUrl(tag(xml, "ExpDetail", "comments")).trim().replace("\n ", "\n\t\t\t");
        assertEquals(tag(xml, "ExpDetail", "title"), text(home, R.id.postexptitle));
        assertEquals(tag(xml, "ExpDetail", "name") + " ( " + tag(xml, "ExpDetail", "quali") + " ) on "
                + tag(xml, "ExpDetail", "subdate"), text(home, R.id.postexphead));
        // The experience card shows at most the first 250 characters, always followed by "....": a
        // 40-character text shows all 40 and then the four dots.
        assertEquals(expText.substring(0, Math.min(250, expText.length())) + "....", text(home, R.id.postexptext));

        assertEquals(tag(xml, "QuoteDetail", "quote_text"), text(home, R.id.aphotext));
    }

    @Test
    @Config(qualifiers = "w600dp")
    public void videoStripAndBookCarousel() {
        Home home = start(Home.class);
        RecyclerView videos = home.findViewById(R.id.grid1);
        // The strip holds the three hymns that have a video, and each card shows its number.
        assertEquals(3, videos.getAdapter().getItemCount());
        String texts = visibleTexts(home);
        for (String no : new String[]{"101", "103", "106"}) {
            assertTrue(texts.contains("Bhajan No. | " + no + " |"));
        }
        // Position 1 is the second card, hymn 103, which is passed on as bhajno.
        videos.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(103, nextStarted().getIntExtra("bhajno", 0));

        ViewPager2 books = home.findViewById(R.id.viewpager);
        // There are eleven books. The pager starts on the first, and setCurrentItem without smooth
        // scrolling jumps straight to the last, index 10.
        assertEquals(11, books.getAdapter().getItemCount());
        assertEquals("Bhaav Samadhi Vichaar Samadhi - Part 6 (Gujarati)", text(home, R.id.pub_title));
        books.setCurrentItem(10, false);
        assertEquals("Bhaav Samadhi Vichaar Samadhi - (English)", text(home, R.id.pub_title));
    }

    @Test
    public void eachCardAndLinkOpensItsScreen() {
        Home home = start(Home.class);
        assertTrue(loaded(home));
        // Each pair is a clickable view and the simple class name of the screen it must start;
        // several views lead to the same screen.
        Object[][] links = {{R.id.rel_all_hymn, "AllHymns"}, {R.id.allbhaj, "AllHymns"}, {R.id.readall, "AllHymns"},
                {R.id.rel_audio_hymn, "HymnsAudio"}, {R.id.allaudio, "HymnsAudio"}, {R.id.rel_cat_hymn, "HymnsCategory"},
                {R.id.allcates, "HymnsCategory"}, {R.id.rel_lang_hymn, "SelectLanguage"}, {R.id.rel_teaching, "Teachings"},
                {R.id.rel_experience, "ListExp"}, {R.id.rel_publication, "Publications"}, {R.id.publications, "Publications"},
                {R.id.rel_gallery, "ImageGallery"}, {R.id.gallery, "ImageGallery"}, {R.id.kakaudio, "KakaAudios"},
                {R.id.card8, "MaaNames"}, {R.id.abtkaka, "AboutKaka"}, {R.id.read2, "PostExp"},
                {R.id.apholayout, "Aphorisms"}, {R.id.read4, "Aphorisms"}};
        for (Object[] link : links) {
            home.findViewById((Integer) link[0]).performClick();
            assertEquals(link[1], screen(nextStarted()));
        }

        home.findViewById(R.id.bhajan).performClick();
        // The hymn number is taken from the "Hymn No N | Date: ..." header; the click must pass
        // that same number.
        String hymnNo = text(home, R.id.bhajhead).replaceAll("Hymn No (\\d+) .*", "$1");
        assertEquals(Integer.parseInt(hymnNo), nextStarted().getIntExtra("bhajno", 0));

        // Both the card and its read-more link open ViewExp with the card's title, and the shown
        // header starts with the passed name.
        for (int id : new int[]{R.id.postexp, R.id.read3}) {
            home.findViewById(id).performClick();
            Intent exp = nextStarted();
            assertEquals("ViewExp", screen(exp));
            assertEquals(text(home, R.id.postexptitle), exp.getStringExtra("title"));
            assertTrue(text(home, R.id.postexphead).startsWith(exp.getStringExtra("name")));
        }

        home.findViewById(R.id.sharelayout).performClick();
        // Sharing goes through a chooser, and the message itself is its EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Aphorism - Hymn Collection", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/quotes/detail.aspx?quoteid="));

        home.findViewById(R.id.kaka).performClick();
        // The slideshow is shown through a fragment transaction, which runs only once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment slideshow = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertTrue(slideshow.getDialog().isShowing());
        // The slideshow holds a single image, so the counter reads 1 of 1.
        assertEquals("1 of 1", ((TextView) slideshow.getView().findViewById(R.id.lbl_count)).getText().toString());
    }

    @Test
    public void dailyDataCheckOpensUpdateDataOnlyForAnotherVersion() {
        // The server now reports data version 2, which differs from what the device holds at this
        // point, so the check opens UpdateData with that version.
        server.dataVersion = "2";
        start(Home.class);
        Intent update = nextStarted();
        assertEquals("UpdateData", screen(update));
        assertEquals("2", update.getStringExtra("getvno"));

        // checked today already: no second check
        start(Home.class);
        assertNull(nextStarted());

        // the stored version equals the server's
        context.getSharedPreferences("utube_task", 0).edit().clear().commit();
        context.getSharedPreferences("data_vno", 0).edit().putString("vno", "2").commit();
        start(Home.class);
        // The check records exe_date even when no update is needed.
        assertTrue(context.getSharedPreferences("utube_task", 0).contains("exe_date"));
        assertNull(nextStarted());
    }

    @Test
    public void noNetworkShowsTheRetryPanels() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after going offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        Home home = start(Home.class);
        for (int id : new int[]{R.id.nointernet, R.id.nointernet2, R.id.nointernet3}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // Offline, each card gives way to its retry panel, and the hymn card is gone.
        assertEquals(View.GONE, home.findViewById(R.id.bhajan).getVisibility());
        // Retrying while still offline only shows a toast.
        home.findViewById(R.id.nointernet).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        // Once the network is back, tapping one retry panel reloads all three cards and hides the
        // third panel too.
        shadowOf(cm).setActiveNetworkInfo(network);
        home.findViewById(R.id.nointernet2).performClick();
        assertTrue(loaded(home));
        assertEquals(View.GONE, home.findViewById(R.id.nointernet3).getVisibility());
    }

    @Test
    public void readMoreBeforeAnExperienceHasLoadedOpensNothing() {
        // With the server stopped no experience loads, yet the read-more link is still visible;
        // tapping it must start nothing.
        server.stop();
        Home home = start(Home.class);
        assertTrue(home.findViewById(R.id.read3).isShown());
        home.findViewById(R.id.read3).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void secondBackWithinTwoSecondsLeavesTheApp() {
        Home home = start(Home.class);
        home.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        // Three seconds pass, more than the two-second window, so the next press counts as a first
        // press again and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertNull(nextStarted());

        // This press comes right after the previous one, so it leaves the app.
        home.onBackPressed();
        // Leaving starts the launcher with a MAIN intent in the HOME category and finishes Home.
        Intent main = nextStarted();
        assertEquals(Intent.ACTION_MAIN, main.getAction());
        assertTrue(main.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }
}
