/*
 * Tests the main activity's shell, started here on AboutKaka, then the Settings screen and the
 * UpdateData download, all through Robolectric. The shell covers the drawer header, the drawer
 * items, the options menu and the toolbar search. Each test starts a screen with AppTest's start,
 * taps views, menu items or dialog buttons, and reads back what the app launched through
 * nextStarted, which gives null when nothing was started. It also reads toasts, the latest alert
 * dialog and shared preferences. The fake server field sets the data version, can refuse data or
 * be stopped, and offline() cuts the connection. Where stored data must show on screen, the test
 * stores it first and then starts the screen again.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer and its header, the options menu and the toolbar search (on any screen, here About
 * Kaka); Settings (versions, login line, data check, language, links) and the data update.
 */
public class ShellMenuTest extends AppTest {

    /**
     * Header views sit in header 0 of the nav_view NavigationView, so every header lookup goes
     * through that header.
     */
    private static View header(MainActivity screen, int id) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    private static String headerText(MainActivity screen, int headerView) {
        return ((TextView) header(screen, headerView)).getText().toString();
    }

    /**
     * Taps a header view and gives the name of the screen that its click started.
     */
    private static String opened(MainActivity screen, int headerView) {
        header(screen, headerView).performClick();
        return screen(nextStarted());
    }

    /** Taps a drawer item; returns the intent it started. */
    private static Intent drawer(MainActivity screen, int item) {
        // Calls the activity's selection handler directly with the menu item, without opening the
        // drawer. The result is null when the selection starts nothing, as with favourites when no
        // one is signed in.
        screen.onNavigationItemSelected(((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return nextStarted();
    }

    @Test
    public void headerShowsTheDefaultsOrTheStoredLogin() {
        MainActivity screen = start(AboutKaka.class);
        // With no stored login the header shows the guest defaults, and both the account line and
        // the profile area lead to EnterScreen.
        assertEquals("Welcome, Guest", headerText(screen, R.id.profile_name));
        assertEquals("", headerText(screen, R.id.profile_email));
        assertEquals("My Corner", headerText(screen, R.id.log_my_account));
        assertEquals("EnterScreen", opened(screen, R.id.log_my_account));
        assertEquals("EnterScreen", opened(screen, R.id.profile_layout));

        // The expected name "Mrs. Asha Patel" is built from the first, third and fourth arguments.
        // The image URL is the server URL plus "/account/profileimgs/" plus the second argument.
        new BhajProfileDBAdapter(context).insertlogin("Mrs.", "asha.jpg", "Asha", "Patel", "12 Lake Road, Pune",
                "India", "91", "9876543210", "True", "True", "asha@example.com");
        // The screen is started again so that its header is read after the login row exists.
        screen = start(AboutKaka.class);
        assertEquals("Mrs. Asha Patel", headerText(screen, R.id.profile_name));
        assertEquals("asha@example.com", headerText(screen, R.id.profile_email));
        assertEquals("My Account", headerText(screen, R.id.log_my_account));
        // Only the start of the loader's URI is compared.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) header(screen, R.id.profile_imageView))
                .startsWith(server.url() + "/account/profileimgs/asha.jpg"));
        assertEquals("MyAccount", opened(screen, R.id.log_my_account));
        assertEquals("MyAccount", opened(screen, R.id.profile_layout));
        assertEquals("FavHymns", opened(screen, R.id.my_fav));
        assertEquals("FavHymns", screen(drawer(screen, R.id.nav_hymn_fav)));

        // When offline, the favourites shortcut in the header shows a toast instead of starting
        // FavHymns.
        offline();
        header(screen, R.id.my_fav).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity screen = start(AboutKaka.class);
        // Pairs of a drawer menu id and the name of the screen it should open. The array is
        // Object[][], so the loop casts item[0] back to Integer.
        Object[][] items = {{R.id.nav_home, "Home"}, {R.id.nav_hymn_all, "AllHymns"}, {R.id.nav_hymn_audio, "HymnsAudio"},
                {R.id.nav_hymn_cat, "HymnsCategory"}, {R.id.nav_hymn_lang, "SelectLanguage"}, {R.id.nav_about_kaka, "AboutKaka"},
                {R.id.nav_kaka_audio, "KakaAudios"}, {R.id.nav_about_teachings, "Teachings"}, {R.id.nav_devotee_exp, "ListExp"},
                {R.id.nav_publications, "Publications"}, {R.id.nav_gallery, "ImageGallery"}, {R.id.nav_contactus, "ContactUs"},
                {R.id.nav_namavali, "MaaNames"}, {R.id.nav_apho, "Aphorisms"}};
        for (Object[] item : items) {
            // The same screen instance handles all fourteen selections in turn.
            assertEquals(item[1], screen(drawer(screen, (Integer) item[0])));
        }
    }

    @Test
    public void favouritesWithoutLoginAskToSignIn() {
        MainActivity screen = start(AboutKaka.class);
        // Without a login, favourites starts nothing and shows a sign-in prompt instead. Pressing
        // OK on the prompt then starts EnterScreen.
        assertNull(drawer(screen, R.id.nav_hymn_fav));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please sign in to mark hymns as favourites.", shadowOf(prompt).getMessage().toString());
        ok(prompt);
        assertEquals("EnterScreen", screen(nextStarted()));
    }

    @Test
    public void shareAndOutsideLinksBuildTheirIntents() {
        MainActivity screen = start(AboutKaka.class);
        // Share starts a chooser, and the intent it wraps is read from EXTRA_INTENT.
        Intent share = drawer(screen, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kaka Bhajans", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=quarolor.hymnapp"));

        // The YouTube link is tied to the YouTube app's package. The Facebook link is checked only
        // by its data URI.
        Intent youtube = drawer(screen, R.id.nav_youtube);
        assertEquals("https://www.youtube.com/channel/UCexamplechannel000000", youtube.getDataString());
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("https://www.facebook.com/examplepage", drawer(screen, R.id.nav_facebook).getDataString());

        // These are options menu items, clicked through the activity's shadow rather than the
        // drawer.
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        assertEquals("Settings", screen(nextStarted()));
        shadowOf(screen).clickMenuItem(R.id.action_shareapp);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        shadowOf(screen).clickMenuItem(R.id.action_rateapp);
        assertEquals("market://details?id=quarolor.hymnapp", nextStarted().getDataString());
        // When offline, rate app gives only the toast.
        offline();
        shadowOf(screen).clickMenuItem(R.id.action_rateapp);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    /** Types into the toolbar search; returns the rows the list shows, each row's texts on a line. */
    private static List<String> search(MainActivity screen, String text) {
        ((EditText) screen.menuSearch.getActionView().findViewById(R.id.srchtxt)).setText(text);
        // Runs the main looper's pending work so that the filtering caused by setText reaches the
        // list before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        // A hidden list gives no rows. Only the children that are laid out are read.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes number, title and English title joined by spaces. An empty English
            // title leaves a trailing space, as in "106 Light of Wisdom ".
            rows.add(String.join(" ", ((TextView) row.findViewById(R.id.typeid)).getText(),
                    ((TextView) row.findViewById(R.id.typename)).getText(), ((TextView) row.findViewById(R.id.typename_eng)).getText()));
        }
        return rows;
    }

    @Test
    public void searchFiltersByTitleEnglishTitleOrNumberAndOpensTheHymn() {
        MainActivity screen = start(AboutKaka.class);
        // "Light" matches only hymn 106. "wisdom" also matches 105 through its English title, so
        // matching ignores case.
        assertEquals(List.of("106 Light of Wisdom "), search(screen, "Light"));
        assertEquals(List.of("105 ज्ञान दीप Lamp of Wisdom", "106 Light of Wisdom "), search(screen, "wisdom"));
        // "103" matches by hymn number. Tapping the first row sends bhajno 103.
        assertEquals(List.of("103 View hymn no 103 "), search(screen, "103"));
        ((ListView) screen.findViewById(R.id.listview)).getChildAt(0).performClick();
        assertEquals(103, nextStarted().getIntExtra("bhajno", 0));

        // "dawn" finds hymn 102 through its English title, although its title is in Gujarati.
        assertEquals(List.of("102 પ્રભાત પ્રાર્થના Dawn Prayer"), search(screen, "dawn"));
        ((ListView) screen.findViewById(R.id.listview)).getChildAt(0).performClick();
        Intent hymn = nextStarted();
        assertEquals("BhajanDetails", screen(hymn));
        assertEquals(102, hymn.getIntExtra("bhajno", 0));

        // A search with no match hides the list, and so does the clear button after a match.
        search(screen, "zzz");
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
        search(screen, "light");
        screen.menuSearch.getActionView().findViewById(R.id.calc_clear_txt_Prise).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void searchIsHiddenWithNoHymns() {
        // With every hymn removed from the database, the search menu item is not shown.
        new quarolorDBAdapter(context).ClearAllBhajan();
        MainActivity screen = start(AboutKaka.class);
        assertFalse(screen.menuSearch.isVisible());
    }

    private static Intent click(Settings settings, int id) {
        settings.findViewById(id).performClick();
        return nextStarted();
    }

    /** Taps the data version line and returns the dialog that the check opens. */
    private static AlertDialog checkData(Settings settings) {
        // The data check first shows a ProgressDialog. The wait ends when the latest dialog is the
        // answer dialog that replaces it.
        settings.findViewById(R.id.LayoutAppDataVersion).performClick();
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Runs the looper after the tap so that work the button posts takes effect before the test
        // goes on.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowVersionsLoginAndLinks() {
        Settings settings = start(Settings.class);
        assertEquals("1.4", text(settings, R.id.txtAppVersionNo));
        // The stored data version is 1, shown with the tap hint.
        assertEquals("1 (tap to update)", text(settings, R.id.txtAppDataVersionNo));
        assertEquals("English", text(settings, R.id.txtAppLang));
        assertEquals("Not signed in", text(settings, R.id.txtAppLoginName));
        assertEquals("EnterScreen", screen(click(settings, R.id.AppLoginLayout)));
        assertEquals("ContactUs", screen(click(settings, R.id.LayoutContactUs)));
        Intent share = click(settings, R.id.LayoutAppShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=quarolor.hymnapp"));
        assertEquals("market://details?id=quarolor.hymnapp", click(settings, R.id.LayoutAppRate).getDataString());

        // Settings is started again after signIn, so the login line shows the email and leads to
        // MyAccount.
        signIn();
        settings = start(Settings.class);
        assertEquals("asha@example.com", text(settings, R.id.txtAppLoginName));
        assertEquals("MyAccount", screen(click(settings, R.id.AppLoginLayout)));
    }

    @Test
    public void rateAppWithoutAStoreAppOpensTheStoresWebPage() {
        String page = "https://play.google.com/store/apps/details?id=quarolor.hymnapp";
        // A browser activity is registered only for the store's web page URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Settings settings = start(Settings.class);
        assertEquals(page, click(settings, R.id.LayoutAppRate).getDataString());
        shadowOf(settings).clickMenuItem(R.id.action_rateapp);
        assertEquals(page, nextStarted().getDataString());
    }

    @Test
    public void languageChangeStoresItAndOpensHomeInThatLanguage() {
        // Each row holds the label shown and the stored code.
        String[][] langs = {{"ગુજરાતી (Gujarati)", "gu"}, {"हिन्दी (Hindi)", "hi"}, {"English", "en"}};
        for (int i = 0; i < 3; i++) {
            Settings settings = start(Settings.class);
            settings.findViewById(R.id.LayoutAppLang).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // (i + 1) % 3 picks item 1 for Gujarati, item 2 for Hindi and item 0 for English. The
            // loop therefore ends on English.
            shadowOf(dialog).clickOnItem((i + 1) % 3);
            // The choice is stored under "langname" in the "applang" preferences, and the app's
            // locale is switched to it.
            assertEquals(langs[i][1], context.getSharedPreferences("applang", 0).getString("langname", ""));
            assertEquals(langs[i][0], text(settings, R.id.txtAppLang));
            assertEquals("Home", screen(nextStarted()));
            assertEquals(langs[i][1], context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }

    @Test
    public void dataCheckAsksThenOpensTheUpdate() {
        Settings settings = start(Settings.class);
        // The server's version equals the stored 1, so the check offers to download the same data
        // again. The negative button closes it without starting anything.
        AlertDialog same = checkData(settings);
        assertEquals("Your hymn data is up to date. Do you want to download it again?", shadowOf(same).getMessage().toString());
        press(same, AlertDialog.BUTTON_NEGATIVE);

        // Version 2 on the server offers an update. OK starts UpdateData with "2" in getvno.
        server.dataVersion = "2";
        AlertDialog newer = checkData(settings);
        assertEquals("New hymn data is available. Do you want to update now?", shadowOf(newer).getMessage().toString());
        ok(newer);
        Intent update = nextStarted();
        assertEquals("UpdateData", screen(update));
        assertEquals("2", update.getStringExtra("getvno"));

        // With the server stopped, the failure arrives later as a toast, so the test waits for it.
        // When offline, the toast comes at once.
        server.stop();
        settings.findViewById(R.id.LayoutAppDataVersion).performClick();
        waitUntil(() -> "Could not check for updates. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        offline();
        settings.findViewById(R.id.LayoutAppDataVersion).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateReplacesHymnsAndCategoriesRebuildsSearchAndStoresTheVersion() {
        quarolorDBAdapter db = new quarolorDBAdapter(context);
        // An old hymn and an old category that the server's data lacks, so the update must remove
        // them.
        db.InsertBhajanRecord("9999", "9", "Old Hymn", "1", "01-01-2000", "999", "", "", "");
        db.InsertBhajanCatRecord("9", "Old Category", "9", "Old Category", "", "", "");
        server.dataVersion = "2";

        start(UpdateData.class, new Intent(context, UpdateData.class).putExtra("getvno", "2"));

        // awaitStarted waits for the update to finish and open Home.
        assertEquals("Home", screen(awaitStarted()));
        assertEquals("Hymn data updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", context.getSharedPreferences("data_vno", 0).getString("vno", ""));
        assertNull(db.fetchbhajanbyID(9999));
        // Record 5007 holds hymn number 107, so record id and hymn number differ.
        assertEquals(107, db.fetchbhajanbyID(5007).getBhaj_no());
        assertNull(db.getCatData(9));
        assertEquals(3, db.getAllCATData().size());
        // The search cache, kept under "search_array" in the default preferences, is rebuilt from
        // the new hymns only.
        String search = PreferenceManager.getDefaultSharedPreferences(context).getString("search_array", "");
        assertTrue(search.contains("Evening Prayer"));
        assertFalse(search.contains("Old Hymn"));
    }

    @Test
    public void cancellingTheUpdateAsksFirst() {
        // The overridden executor collects the AsyncTask's work instead of running it. This holds
        // the download back while the cancel dialog is open.
        List<Runnable> download = new ArrayList<>(); // held back while the dialog is open
        ShadowPausedAsyncTask.overrideExecutor(download::add);
        UpdateData update = start(UpdateData.class, new Intent(context, UpdateData.class).putExtra("getvno", "2"));
        update.findViewById(R.id.btncancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to cancel this process?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the update going, and the held download is then run by hand.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        download.get(0).run();
        assertEquals("Home", screen(nextStarted()));
        assertEquals("2", context.getSharedPreferences("data_vno", 0).getString("vno", ""));
        // Going back also asks first, and the activity finishes only after OK.
        assertFalse(update.isFinishing());
        update.onBackPressed();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(update.isFinishing());
    }

    @Test
    public void failedDownloadLeavesTheDataAsItWas() {
        server.stop();
        UpdateData update = start(UpdateData.class, new Intent(context, UpdateData.class).putExtra("getvno", "2"));
        waitUntil(update::isFinishing);
        assertEquals("The update could not be downloaded. Please try again.", ShadowToast.getTextOfLatestToast());
        // The default "1" passes whether the key is absent or still "1". Both mean the version was
        // not moved to 2.
        assertEquals("1", context.getSharedPreferences("data_vno", 0).getString("vno", "1"));
        assertEquals(6, new quarolorDBAdapter(context).fetchallbhajans().size());
    }

    @Test
    public void anUpdateTheServerRefusesLeavesTheDataAsItWas() {
        // Even when the server refuses, the toast is the generic read error. Nothing is started,
        // and the six hymns and three categories stay as they were.
        server.siteDataRefusal = "The hymn data is being updated. Please try later.";
        UpdateData update = start(UpdateData.class, new Intent(context, UpdateData.class).putExtra("getvno", "2"));
        waitUntil(update::isFinishing);
        assertEquals("The update could not be read. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals("1", context.getSharedPreferences("data_vno", 0).getString("vno", "1"));
        assertEquals(6, new quarolorDBAdapter(context).fetchallbhajans().size());
        assertEquals(3, new quarolorDBAdapter(context).getAllCATData().size());
    }
}
