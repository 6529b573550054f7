/*
 * Drives a first launch from Splash through the language picker to Home, using follow() to take
 * the activity launched next. It checks the stored language choice, compares the hymn of the day
 * with the fake server's own answer, and then checks that the labels on Home and in the drawer
 * change with the chosen language.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void firstRunChoosesLanguageAndHomeShowsHymnOfTheDay() throws Exception {
        runTasksOnMainThread();
        start(Splash.class);
        // The main looper's clock moves on two seconds before the next activity is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity language = follow();
        assertTrue(language instanceof SelAppLang);
        language.findViewById(R.id.btn_english).performClick();
        assertEquals("en", context.getSharedPreferences("applang", 0).getString("langname", ""));

        Activity home = follow();
        assertTrue(home instanceof Home);
        TextView title = home.findViewById(R.id.bhajtitle);
        waitUntil(() -> title.isShown());
        String served = new XMLParser().getXmlFromUrl(server.url() + "/app-services/get_random_data.aspx?language=en&email=");
        // (?s) lets the dot span lines, and the lazy match takes the uni_title of the first
        // HymnDetail in the served XML.
        String uniTitle = served.replaceAll("(?s).*<HymnDetail>.*?<uni_title>(.*?)</uni_title>.*", "$1");
        assertEquals(uniTitle, title.getText().toString());
    }

    @Test
    public void chosenAppLanguageShowsTheLabelsInIt() throws Exception {
        runTasksOnMainThread();
        start(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        follow().findViewById(R.id.btn_gujarati).performClick();
        Activity home = follow();
        // The label text seen on screen includes its trailing newline.
        assertTrue(visibleTexts(home).contains("આજનું ભજન\n"));
        assertEquals("બધાં ભજન", allHymnsEntry(home));

        Settings settings = start(Settings.class);
        settings.findViewById(R.id.LayoutAppLang).performClick();
        // Item 2 of the language list is Hindi, the same order used by the Settings tests.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        home = follow();
        assertTrue(visibleTexts(home).contains("आज का भजन\n"));
        assertEquals("सभी भजन", allHymnsEntry(home));
    }

    private static String allHymnsEntry(Activity screen) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_hymn_all).getTitle().toString();
    }
}
