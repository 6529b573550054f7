/*
 * Checks that each drawer entry on Home opens its page with the right content. Each menu item is
 * triggered on the NavigationView, the started activity is followed with the AppTest helpers, and
 * its visible texts are compared, title first and then body, one per line.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class AboutPagesTest extends AppTest {

    @Test
    public void drawerOpensEachPageWithItsContent() throws Exception {
        Home home = start(Home.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);

        // performIdentifierAction with flags 0 runs the item's selection the same way a tap on the
        // drawer entry would.
        drawer.getMenu().performIdentifierAction(R.id.nav_about_kaka, 0);
        // The expected strings are matched exactly, spelling included, so any change to the page
        // text or title resources breaks this check.
        assertEquals("About Kaka\nThis is About Kaka Text\n", visibleTexts(follow()));
        drawer.getMenu().performIdentifierAction(R.id.nav_about_teachings, 0);
        assertEquals("Teachings\nThis is about Teachng\n", visibleTexts(follow()));
        drawer.getMenu().performIdentifierAction(R.id.nav_publications, 0);
        assertEquals("Publications\nThis is Publications List\n", visibleTexts(follow()));
        drawer.getMenu().performIdentifierAction(R.id.nav_contactus, 0);
        assertEquals("Contact Us\nThis is Contact Us\n", visibleTexts(follow()));
    }
}
