package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The drawer with its header, the options menu and the toolbar search, on any screen (here About Kaka). */
public class ShellDrawerTest extends AppTest {

    private static String header(MainActivity screen, int id) {
        return ((TextView) ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id))
                .getText().toString();
    }

    private static String opened(MainActivity screen, int headerView) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(headerView).performClick();
        return nextStarted().getComponent().getClassName();
    }

    private static Intent drawer(MainActivity screen, int item) {
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        screen.onNavigationItemSelected(menu.findItem(item));
        return nextStarted();
    }

    @Test
    public void headerShowsTheDefaultsOrTheStoredLogin() {
        MainActivity screen = start(AboutKaka.class);
        assertEquals("Welcome, Guest", header(screen, R.id.profile_name));
        assertEquals("", header(screen, R.id.profile_email));
        assertEquals("My Corner", header(screen, R.id.log_my_account));
        assertEquals(EnterScreen.class.getName(), opened(screen, R.id.log_my_account));
        assertEquals(EnterScreen.class.getName(), opened(screen, R.id.profile_layout));

        new BhajProfileDBAdapter(context).insertlogin("Mrs.", "asha.jpg", "Asha", "Patel", "12 Lake Road, Pune",
                "India", "91", "9876543210", "True", "True", "asha@example.com");
        screen = start(AboutKaka.class);
        assertEquals("Mrs. Asha Patel", header(screen, R.id.profile_name));
        assertEquals("asha@example.com", header(screen, R.id.profile_email));
        assertEquals("My Account", header(screen, R.id.log_my_account));
        ImageView avatar = ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.profile_imageView);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith(server.url() + "/account/profileimgs/asha.jpg"));
        assertEquals(MyAccount.class.getName(), opened(screen, R.id.log_my_account));
        assertEquals(MyAccount.class.getName(), opened(screen, R.id.profile_layout));
        assertEquals(FavHymns.class.getName(), opened(screen, R.id.my_fav));
        assertEquals(FavHymns.class.getName(), drawer(screen, R.id.nav_hymn_fav).getComponent().getClassName());

        offline();
        ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.my_fav).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity screen = start(AboutKaka.class);
        Object[][] items = {
                {R.id.nav_home, Home.class}, {R.id.nav_hymn_all, AllHymns.class}, {R.id.nav_hymn_audio, HymnsAudio.class},
                {R.id.nav_hymn_cat, HymnsCategory.class}, {R.id.nav_hymn_lang, SelectLanguage.class},
                {R.id.nav_about_kaka, AboutKaka.class}, {R.id.nav_kaka_audio, KakaAudios.class},
                {R.id.nav_about_teachings, Teachings.class}, {R.id.nav_devotee_exp, ListExp.class},
                {R.id.nav_publications, Publications.class}, {R.id.nav_gallery, ImageGallery.class},
                {R.id.nav_contactus, ContactUs.class}, {R.id.nav_namavali, MaaNames.class},
                {R.id.nav_apho, Aphorisms.class}};
        for (Object[] item : items) {
            assertEquals(((Class<?>) item[1]).getName(), drawer(screen, (Integer) item[0]).getComponent().getClassName());
        }
    }

    @Test
    public void favouritesWithoutLoginAskToSignIn() {
        MainActivity screen = start(AboutKaka.class);
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        screen.onNavigationItemSelected(menu.findItem(R.id.nav_hymn_fav));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please sign in to mark hymns as favourites.", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EnterScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareAndOutsideLinksBuildTheirIntents() throws Exception {
        MainActivity screen = start(AboutKaka.class);
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        assertFalse(screen.onNavigationItemSelected(menu.findItem(R.id.nav_share)));
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kaka Bhajans", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=quarolor.hymnapp"));

        Intent youtube = drawer(screen, R.id.nav_youtube);
        assertEquals("https://www.youtube.com/channel/UCexamplechannel000000", youtube.getDataString());
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("https://www.facebook.com/examplepage", drawer(screen, R.id.nav_facebook).getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(context.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplepage",
                drawer(screen, R.id.nav_facebook).getDataString());

        shadowOf(screen).clickMenuItem(R.id.action_settings);
        assertEquals(Settings.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.action_shareapp);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        shadowOf(screen).clickMenuItem(R.id.action_rateapp);
        assertEquals("market://details?id=quarolor.hymnapp", nextStarted().getDataString());
        offline();
        shadowOf(screen).clickMenuItem(R.id.action_rateapp);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    /** Types into the toolbar search and returns the rows the list shows (type, number, title, English title). */
    private static List<String> search(MainActivity screen, String text) {
        ((EditText) screen.menuSearch.getActionView().findViewById(R.id.srchtxt)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.cattype)).getText() + " " + ((TextView) row.findViewById(R.id.typeid)).getText()
                    + " " + ((TextView) row.findViewById(R.id.typename)).getText() + " " + ((TextView) row.findViewById(R.id.typename_eng)).getText());
        }
        return rows;
    }

    @Test
    public void searchFiltersByTitleEnglishTitleOrNumberAndOpensTheHymn() {
        MainActivity screen = start(AboutKaka.class);
        assertEquals(List.of("BT 106 Light of Wisdom "), search(screen, "Light"));
        assertEquals(List.of("BT 105 ज्ञान दीप Lamp of Wisdom", "BT 106 Light of Wisdom "), search(screen, "wisdom"));
        assertEquals(List.of("BT 104 ભક્તિ રસ Joy of Devotion"), search(screen, "ભક્તિ"));
        assertEquals(List.of("BN 103 View hymn no 103 "), search(screen, "103"));
        ((ListView) screen.findViewById(R.id.listview)).getChildAt(0).performClick();
        assertEquals(103, nextStarted().getIntExtra("bhajno", 0));

        assertEquals(List.of("BT 102 પ્રભાત પ્રાર્થના Dawn Prayer"), search(screen, "dawn"));
        ((ListView) screen.findViewById(R.id.listview)).getChildAt(0).performClick();
        Intent hymn = nextStarted();
        assertEquals(BhajanDetails.class.getName(), hymn.getComponent().getClassName());
        assertEquals(102, hymn.getIntExtra("bhajno", 0));

        assertEquals(List.of(), search(screen, "zzz"));
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
        search(screen, "light");
        screen.menuSearch.getActionView().findViewById(R.id.calc_clear_txt_Prise).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void searchIsHiddenWithNoHymns() {
        new quarolorDBAdapter(context).ClearAllBhajan();
        MainActivity screen = start(AboutKaka.class);
        assertFalse(screen.menuSearch.isVisible());
    }
}
