/*
 * Checks the favourite-hymns screen in three account states: signed in with favourites, signed in
 * with none, and signed out. The helper open starts the screen and waits for its main layout to
 * show, because the list only appears after the server answers. Spinner choices build on each
 * other, so each filter assertion depends on the selections made before it.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** My favourite hymns, as the server lists them for the signed-in user. */
public class HymnsFavouritesTest extends AppTest {

    @Test
    public void myFavouritesWithTheirFilters() {
        // Signing in first is what gives the server a user whose favourites are 101 and 104.
        signIn();
        FavHymns screen = open();
        assertTrue(visibleTexts(screen).startsWith("My Favourite Hymns\n"));
        assertEquals(List.of("101", "104"), rows(screen, R.id._id));

        select(screen, R.id.spinner1, 2); // Devotion
        assertEquals(List.of("104"), rows(screen, R.id._id));
        // Resetting the category to 0 before choosing English tests the language filter alone;
        // choosing Devotion again then applies both filters, which leaves nothing.
        select(screen, R.id.spinner1, 0);
        select(screen, R.id.spinner2, 1); // English
        assertEquals(List.of("101"), rows(screen, R.id._id));
        select(screen, R.id.spinner1, 2); // Devotion has no English favourite
        assertEquals(List.of(), rows(screen, R.id._id));
        // An empty result has to both set the message text and make the view visible, so each is
        // checked on its own.
        assertEquals("No hymns found.", ((TextView) screen.findViewById(R.id.nohymn)).getText().toString());
        assertTrue(screen.findViewById(R.id.nohymn).isShown());
    }

    @Test
    public void noFavouritesShowTheEmptyText() {
        // A profile row for another account is written straight into the local database; this
        // account has no favourites, so the list comes back empty.
        new BhajProfileDBAdapter(context).insertlogin("Miss.", "", "Mina", "Desai", "7 Park Lane, Vadodara",
                "India", "91", "9123456780", "False", "False", "mina@example.com");
        FavHymns none = open();
        assertEquals(List.of(), rows(none, R.id._id));
        assertTrue(visibleTexts(none).contains("You have not marked any favourite hymns yet.\n"));
    }

    @Test
    public void withoutAnAccountTheServerRefusesAndTheScreenCloses() {
        // Uses start rather than open, because open waits for relfull, which this case never
        // shows.
        FavHymns guest = start(FavHymns.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login to see your favourite hymns.", shadowOf(alert).getMessage().toString());
        assertFalse(guest.findViewById(R.id.relfull).isShown());
        // Confirming the alert is what closes the screen, so isFinishing is checked only after it.
        ok(alert);
        assertTrue(guest.isFinishing());
    }

    /**
     * Waits for relfull, which becomes visible only once the favourites have loaded, so callers
     * can read rows at once.
     */
    private FavHymns open() {
        FavHymns screen = start(FavHymns.class);
        waitUntil(() -> screen.findViewById(R.id.relfull).isShown());
        return screen;
    }
}
