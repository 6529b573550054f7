/*
 * Tests how the app is entered from outside: the splash screen on a later launch,
 * push-notification extras handed to the splash, and site links opened through the link-handling
 * activity. splash builds a Splash intent from name and value pairs, runs out its delay and
 * returns the next started intent. link opens an address, requires the handling screen to finish,
 * and returns what it started. Most checks compare only the simple class name of the target screen
 * and its extras.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

import java.time.Duration;

/** Splash on a later launch and with push notification extras; links into the app (opendeeplinkbhajan). */
public class ShellLinksTest extends AppTest {
    /**
     * The three databases the launch tests delete, so that the app has to put them in place again.
     */
    private static final String[] DATABASES = {"bhajfilled_july20.db", "maa_names.db", "bhajprofile.db"};
    /**
     * Base address of the site whose paths map to app screens.
     */
    private static final String SITE = "https://www.songsite.example";

    /** Starts Splash with the extras, lets its 2 s delay run; returns the screen it opened. */
    private Intent splash(String... extras) {
        Intent intent = new Intent(context, Splash.class);
        // Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        start(Splash.class, intent);
        // Idling two seconds of main-looper time runs the splash's delayed step; nextStarted then
        // returns the screen it chose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return nextStarted();
    }

    /** Opens the link; returns the screen it started. */
    private static Intent link(String link) {
        // The link screen has to finish after handing off; the link itself is used as the failure
        // message.
        assertTrue(link, openLink(link).isFinishing());
        return nextStarted();
    }

    @Test
    public void laterLaunchPutsDatabasesInPlaceBuildsSearchListAndGoesToHome() {
        // Every database file is removed, so the launch has to create them again.
        for (String db : DATABASES) {
            context.getDatabasePath(db).delete();
        }
        // With Gujarati stored as the app language, the search list has to hold category text in
        // that language as well as English titles.
        context.getSharedPreferences("applang", 0).edit().putString("langname", "gu").commit();

        assertEquals("Home", screen(splash()));
        for (String db : DATABASES) {
            assertTrue(db, context.getDatabasePath(db).exists());
        }
        // search_array is a single string in the default preferences, in which hymn numbers appear
        // in double quotes, such as "106".
        String search = PreferenceManager.getDefaultSharedPreferences(context).getString("search_array", "");
        assertTrue(search.contains("ભક્તિ રસ") && search.contains("Lamp of Wisdom") && search.contains("\"106\""));
    }

    @Test
    public void aHymnLinkAsTheFirstStartOpensTheHymnAndLaterLaunchesReachHome() throws Exception {
        for (String db : DATABASES) {
            context.getDatabasePath(db).delete();
        }
        // A hymn link opened with no databases present must still show the hymn: id 5003 maps to
        // hymn 103.
        openLink(SITE + "/bhajan/?id=5003");
        Activity hymn = follow();
        assertTrue(hymn instanceof BhajanDetails);
        assertEquals("Hymn No: 103", text(hymn, R.id.bhajno));

        runTasksOnMainThread();
        // A later normal launch must still go through to Home and show the day's hymn.
        Intent launch = splash();
        assertEquals("Home", screen(launch));
        Home home = start(Home.class, launch);
        waitUntil(() -> home.findViewById(R.id.bhajtitle).isShown());
    }

    @Test
    public void notificationPageOpensItsScreen() {
        // Each pair is a page code and the screen it opens; an unknown code falls back to Home,
        // and HYMNO without a number opens AllHymns.
        String[][] pages = {{"HOME", "Home"}, {"ALLHM", "AllHymns"}, {"AUDHM", "HymnsAudio"}, {"CATHM", "HymnsCategory"},
                {"LANHM", "SelectLanguage"}, {"ABTKA", "AboutKaka"}, {"TEACH", "Teachings"}, {"PUBLI", "Publications"},
                {"IMGAL", "ImageGallery"}, {"CONCT", "ContactUs"}, {"DVEXP", "ListExp"}, {"POEXP", "PostExp"},
                {"HYMNO", "AllHymns"}, {"other", "Home"}};
        // Notification targets have to start in a fresh task, so both NEW_TASK and CLEAR_TASK must
        // be set.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        for (String[] page : pages) {
            Intent opened = splash("page", page[0]);
            assertEquals(page[0], page[1], screen(opened));
            // The mask keeps only those two bits, so any other flags on the intent are ignored.
            assertEquals(newTask, opened.getFlags() & newTask);
        }
        // With a hymnno extra, HYMNO opens that hymn instead: 103 is passed on as bhajno.
        Intent hymn = splash("page", "HYMNO", "hymnno", "103");
        assertEquals("BhajanDetails", screen(hymn));
        assertEquals(103, hymn.getIntExtra("bhajno", 0));
    }

    @Test
    public void notificationUrlOpensTheSitePageOrTheWebPage() {
        // A site address in the url extra is routed like a link: catid 2 opens that category by
        // name, and id 5004 opens hymn 104.
        Intent category = splash("page", "URL", "url", SITE + "/bhajan/category/bhajanlist.aspx?catid=2");
        assertEquals("HymnsCatlist", screen(category));
        assertEquals(2, category.getIntExtra("catid", 0));
        assertEquals("Devotion", category.getStringExtra("catname"));
        Intent hymn = splash("page", "URL", "url", SITE + "/bhajan/?id=5004");
        assertEquals(104, hymn.getIntExtra("bhajno", 0));

        // An outside address with urlopen OUT goes to OpenNotLink with opentab out; that screen
        // hands the address to another app and finishes.
        Intent outside = splash("page", "url", "url", "https://news.example.org/story", "urlopen", "OUT");
        assertEquals("OpenNotLink", screen(outside));
        assertEquals("out", outside.getStringExtra("opentab"));
        assertTrue(start(OpenNotLink.class, outside).isFinishing());
        assertEquals("https://news.example.org/story", nextStarted().getDataString());

        String page = SITE + "/events/2024.aspx";
        // A site page with no screen of its own and no urlopen gets opentab in, and loads inside
        // the WebView.
        Intent inside = splash("page", "URL", "url", page);
        assertEquals("in", inside.getStringExtra("opentab"));
        WebView web = start(OpenNotLink.class, inside).findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void notificationExtrasWithoutUrlOrTabStillOpenTheWebPage() {
        String page = SITE + "/events/2024.aspx";
        // weburl alone, with no opentab, still loads in the WebView and starts nothing.
        WebView web = start(OpenNotLink.class, new Intent(context, OpenNotLink.class).putExtra("weburl", page))
                .findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNull(nextStarted());

        // opentab in with no address leaves the screen open and starts nothing.
        OpenNotLink noUrl = start(OpenNotLink.class, new Intent(context, OpenNotLink.class).putExtra("opentab", "in"));
        assertTrue(!noUrl.isFinishing() && nextStarted() == null);
    }

    @Test
    public void eachSitePathOpensItsScreen() {
        // Pairs of site path and expected screen. An empty path and / both reach Home, an unknown
        // catid falls back to AllHymns, and while signed out both login and my_corner go to
        // EnterScreen.
        String[][] links = {{"/", "Home"}, {"", "Home"}, {"/bhajan/category/bhajanlist.aspx", "AllHymns"},
                {"/bhajan/category/bhajanlist.aspx?catid=99", "AllHymns"}, {"/bhajan/category/audio.aspx", "HymnsAudio"},
                {"/bhajan/category/default.aspx", "HymnsCategory"}, {"/bhajan/language/", "SelectLanguage"},
                {"/bhajan/prastavna/details.aspx?id=2", "Teachings"}, {"/about-kaka/life.aspx", "AboutKaka"},
                {"/book/", "Publications"}, {"/gallery/photos.aspx", "ImageGallery"}, {"/feedback/", "ContactUs"},
                {"/devoteexp/list.aspx", "ListExp"}, {"/devoteexp/view.aspx", "ListExp"},
                {"/devoteexp/post.aspx", "PostExp"}, {"/login/", "EnterScreen"}, {"/my_corner/", "EnterScreen"}};
        for (String[] link : links) {
            assertEquals(link[0], link[1], screen(link(SITE + link[0])));
        }
        // Following these links leaves the stored app language at en.
        assertEquals("en", context.getSharedPreferences("applang", 0).getString("langname", ""));

        // Plain http without www still counts as the site; catid 3 is passed on with its name.
        Intent category = link("http://songsite.example/bhajan/category/bhajanlist.aspx?catid=3");
        assertEquals("HymnsCatlist", screen(category));
        assertEquals(3, category.getIntExtra("catid", 0));
        assertEquals("Wisdom", category.getStringExtra("catname"));
        // langid on the list page opens that language's hymns, passed on as E.
        Intent language = link(SITE + "/bhajan/category/bhajanlist.aspx?langid=2");
        assertEquals("HymnsLanguage", screen(language));
        assertEquals(2, language.getIntExtra("E", 0));
        Intent hymn = link(SITE + "/bhajan/?id=5003");
        assertEquals("BhajanDetails", screen(hymn));
        assertEquals(103, hymn.getIntExtra("bhajno", -1));

        // Once signed in, account links go to MyAccount and my_corner to FavHymns; with Gujarati
        // stored, the category name comes in that language.
        signIn();
        context.getSharedPreferences("applang", 0).edit().putString("langname", "gu").commit();
        assertEquals("જ્ઞાન", link(SITE + "/bhajan/category/bhajanlist.aspx?catid=3").getStringExtra("catname"));
        assertEquals("MyAccount", screen(link(SITE + "/account/profile.aspx")));
        assertEquals("MyAccount", screen(link(SITE + "/login/")));
        assertEquals("FavHymns", screen(link(SITE + "/my_corner/")));
    }

    @Test
    public void accountLinksAndOtherPages() {
        // The mail-verify and reset links each open their own screen, which receives the whole
        // link in weburl.
        String verify = SITE + "/account/mailverify.aspx?email=asha%40example.com&key=abc";
        Intent mail = link(verify);
        assertEquals("opendeeplinkmailverify", screen(mail));
        assertEquals(verify, mail.getStringExtra("weburl"));
        String reset = SITE + "/account/reset_password.aspx?email=asha%40example.com&key=abc";
        Intent password = link(reset);
        assertEquals("opendeeplinkresetpass", screen(password));
        assertEquals(reset, password.getStringExtra("weburl"));

        // A site page with no matching screen opens Home.
        assertEquals("Home", screen(link(SITE + "/events/calendar.aspx")));

        // A page on the test server's host starts no other screen; the link screen stays open and
        // loads the page in its WebView with JavaScript on.
        String page = server.url() + "/events/calendar.aspx";
        opendeeplinkbhajan screen = openLink(page);
        assertNull(nextStarted());
        assertEquals(page, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(((WebView) screen.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void linksOnTheAppsPageToOtherHostsOpenOutsideTheWebView() {
        String page = server.url() + "/events/calendar.aspx";
        WebView web = openLink(page).findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the WebView does not load the address itself; another host is
        // opened with ACTION_VIEW, and the last loaded page stays the same.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://news.example.org/story"));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://news.example.org/story", outside.getDataString());

        String next = server.url() + "/events/2024.aspx";
        // A page on the same host also returns true, but the client loads it into the WebView
        // itself and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertNull(nextStarted());
    }
}
