package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;

import java.time.Duration;

/** The start (Splash) on a later launch, the databases and search list it sets up, and push notification pages. */
public class ShellStartTest extends AppTest {

    /** Starts Splash with the given extras, lets its 2 s delay run and returns the screen it opened. */
    private Intent splash(Intent intent) {
        start(Splash.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return nextStarted();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void laterLaunchPutsDatabasesInPlaceBuildsSearchListAndGoesToHome() {
        for (String db : new String[]{"bhajfilled_july20.db", "maa_names.db", "bhajprofile.db"}) {
            context.getDatabasePath(db).delete();
        }
        context.getSharedPreferences("applang", 0).edit().putString("langname", "gu").commit();

        Intent opened = splash(new Intent(context, Splash.class));

        assertEquals(Home.class.getName(), screen(opened));
        for (String db : new String[]{"bhajfilled_july20.db", "maa_names.db", "bhajprofile.db"}) {
            assertTrue(db, context.getDatabasePath(db).exists());
        }
        String search = PreferenceManager.getDefaultSharedPreferences(context).getString("search_array", "");
        for (String title : new String[]{"Morning Prayer", "ભક્તિ રસ", "Lamp of Wisdom", "\"106\""}) {
            assertTrue(title, search.contains(title));
        }
    }

    @Test
    public void notificationPageOpensItsScreen() {
        String[][] pages = {
                {"HOME", Home.class.getName()}, {"ALLHM", AllHymns.class.getName()},
                {"AUDHM", HymnsAudio.class.getName()}, {"CATHM", HymnsCategory.class.getName()},
                {"LANHM", SelectLanguage.class.getName()}, {"ABTKA", AboutKaka.class.getName()},
                {"TEACH", Teachings.class.getName()}, {"PUBLI", Publications.class.getName()},
                {"IMGAL", ImageGallery.class.getName()}, {"CONCT", ContactUs.class.getName()},
                {"DVEXP", ListExp.class.getName()}, {"POEXP", PostExp.class.getName()},
                {"HYMNO", AllHymns.class.getName()}, {"other", Home.class.getName()}};
        for (String[] page : pages) {
            Intent opened = splash(new Intent(context, Splash.class).putExtra("page", page[0]));
            assertEquals(page[0], page[1], screen(opened));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                    opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        Intent hymn = splash(new Intent(context, Splash.class).putExtra("page", "HYMNO").putExtra("hymnno", "103"));
        assertEquals(BhajanDetails.class.getName(), screen(hymn));
        assertEquals(103, hymn.getIntExtra("bhajno", 0));
    }

    @Test
    public void notificationUrlOpensTheSitePageOrTheWebPage() {
        Intent category = splash(new Intent(context, Splash.class).putExtra("page", "URL")
                .putExtra("url", "https://www.songsite.example/bhajan/category/bhajanlist.aspx?catid=2"));
        assertEquals(HymnsCatlist.class.getName(), screen(category));
        assertEquals(2, category.getIntExtra("catid", 0));
        assertEquals("Devotion", category.getStringExtra("catname"));

        Intent hymn = splash(new Intent(context, Splash.class).putExtra("page", "URL")
                .putExtra("url", "https://www.songsite.example/bhajan/?id=5004"));
        assertEquals(BhajanDetails.class.getName(), screen(hymn));
        assertEquals(104, hymn.getIntExtra("bhajno", 0));

        Intent outside = splash(new Intent(context, Splash.class).putExtra("page", "url")
                .putExtra("url", "https://news.example.org/story").putExtra("urlopen", "OUT"));
        assertEquals(OpenNotLink.class.getName(), screen(outside));
        assertEquals("https://news.example.org/story", outside.getStringExtra("weburl"));
        assertEquals("out", outside.getStringExtra("opentab"));

        Intent inside = splash(new Intent(context, Splash.class).putExtra("page", "URL")
                .putExtra("url", "https://www.songsite.example/events/2024.aspx"));
        assertEquals(OpenNotLink.class.getName(), screen(inside));
        assertEquals("in", inside.getStringExtra("opentab"));
    }
}
