/*
 * Exercises the hymn detail screen against the local HymnServer: which details, tabs and video
 * card show for each hymn, the retry panel when offline or when loading fails, favourites kept on
 * the server, the share text, and play/pause through MediaPlayer. Audio runs on Robolectric's
 * ShadowMediaPlayer: a test registers media info or an exception for the hymn's audio URL, then
 * calls speaker() to capture the player the screen creates, and both must happen before the screen
 * opens. open() waits for the main panel to show, so later checks see a loaded hymn. Loading
 * delays are simulated by idling the main looper for a set time.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import hymnserver.HymnServer;

/** One hymn: its details, scan, video, favourite mark, share and player. */
public class HymnsDetailsTest extends AppTest {

    @Test
    public void hymnShowsItsDetailsTextScanAndVideo() throws Exception {
        BhajanDetails screen = open(101);
        assertEquals("Hymn No: 101", text(screen, R.id.bhajno));
        assertEquals("Date: 14-01-1985", text(screen, R.id.bhajdate));
        assertEquals("Morning Prayer", text(screen, R.id.title));
        // Hymn 101 has no English title, so that field stays hidden; hymn 103 shows one.
        assertFalse(screen.findViewById(R.id.engtitle).isShown());
        // The category shows its English and Gujarati names on two lines.
        assertEquals("Prayer\nપ્રાર્થના", text(screen, R.id.category));
        assertEquals("O Light that wakes the sleeping land,\n\t\t\twe lift our hearts to you;\n"
                + "Guide every step, hold every hand,\n\t\t\tand make our spirits new.\n\n"
                + "When shadows fall on weary days,\n\t\t\tlet kindness be our song;\n"
                + "In all our work and all our ways,\n\t\t\tkeep us where we belong.", text(screen, R.id.bhajan));
        assertTrue(screen.findViewById(R.id.bhajan_eng).isShown());
        assertTrue(text(screen, R.id.bhajan_eng).startsWith("A hymn for the start of the day"));
        // Hymn 101 has an English explanation but no English translation, so only the explanation
        // tab shows.
        assertTrue(screen.findViewById(R.id.click_eng_explain).isShown());
        assertFalse(screen.findViewById(R.id.click_trans_eng).isShown());
        assertEquals("Morning Prayer - sung by the choir", text(screen, R.id.videolink));

        screen.findViewById(R.id.bhajimage).performClick();
        Activity scan = follow();
        // The scan URL is built from the current server address, including its port.
        assertEquals(server.url() + "/files/img/hymn101.png", scan.getIntent().getStringExtra("URL"));
        ImageView full = scan.findViewById(R.id.fullimage);
        // The full-size image loads asynchronously, so the test waits for a drawable.
        waitUntil(() -> full.getDrawable() != null);

        screen.findViewById(R.id.audiolayout).performClick();
        Activity video = follow();
        assertTrue(visibleTexts(video).startsWith("Hymn Video\nYouTube video vid101abcde (playing)\nMorning Prayer\n"
                + "Prayer\nપ્રાર્થના\nHymn No: 101    Date: 14-01-1985\nO Light that wakes the sleeping land,\n"));
    }

    @Test
    public void translationsTabsAndVideoCardFollowTheServerAnswer() {
        BhajanDetails translated = open(103);
        assertEquals("Song of Devotion", text(translated, R.id.engtitle));
        for (int tab : new int[]{R.id.click_original, R.id.click_eng_explain, R.id.click_trans_eng,
                R.id.click_trans_hin, R.id.click_trans_guj}) {
            assertTrue(translated.findViewById(tab).isShown());
        }
        assertTrue(translated.findViewById(R.id.tab_menu).getParent() instanceof HorizontalScrollView); // tabs keep one line
        assertTrue(text(translated, R.id.bhajan_trans_eng).startsWith("In the temple of my heart I light a lamp,"));
        ScrollView scroll = translated.findViewById(R.id.bhajscroll);
        translated.findViewById(R.id.click_trans_eng).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab scrolls to 20 px above its section marker; a marker whose top is at 840 gives
        // scrollY 820.
        assertEquals(translated.findViewById(R.id.bhajan_trans_eng_tag).getTop() - 20, scroll.getScrollY());
        assertTrue(translated.findViewById(R.id.audiolayout).isShown());

        BhajanDetails plain = open(104); // no video, no explanation, no translation
        assertFalse(plain.findViewById(R.id.tab_menu).isShown());
        assertFalse(plain.findViewById(R.id.audiolayout).isShown());
        assertFalse(plain.findViewById(R.id.bhajan_trans_eng).isShown());
    }

    @Test
    public void withoutANetworkTheRetryPanelLoadsTheHymnOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before going offline so that it can be put back further
        // down.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        BhajanDetails screen = start(BhajanDetails.class, new Intent(context, BhajanDetails.class).putExtra("bhajno", 106));
        // The title shows while offline even though the full panel does not.
        assertEquals("Light of Wisdom", text(screen, R.id.title));
        assertTrue(screen.findViewById(R.id.nointernet).isShown());
        assertFalse(screen.findViewById(R.id.relfull).isShown());
        assertFalse(screen.findViewById(R.id.qofdayspinner).isShown());

        screen.findViewById(R.id.nointernet).performClick();
        // Retrying while still offline only shows a toast and loads nothing.
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        screen.findViewById(R.id.nointernet).performClick();
        waitUntil(() -> screen.findViewById(R.id.relfull).isShown());
        assertFalse(screen.findViewById(R.id.nointernet).isShown());
        assertTrue(text(screen, R.id.bhajan).startsWith("A quiet light within the heart"));
    }

    @Test
    public void aHymnTheServerDoesNotKnowShowsItsMessageAndCloses() {
        BhajanDetails screen = start(BhajanDetails.class, new Intent(context, BhajanDetails.class).putExtra("bhajno", 999));
        // The server's refusal arrives asynchronously, so the test waits for the alert.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hymn 999 is not available.", shadowOf(alert).getMessage().toString());
        ok(alert);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void markAndUnmarkAFavourite() throws Exception {
        // In the server's data, this account's favourites already include 101 and 104.
        signIn();
        assertEquals(R.drawable.favorite, heart(open(101)));

        BhajanDetails screen = open(102);
        assertEquals(R.drawable.favorite_outline, heart(screen));
        screen.findViewById(R.id.favimg).performClick();
        waitUntil(() -> "Added to your favourites.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.favorite, heart(screen));
        // The server-side list is read back to show the tap changed it as well as the icon.
        assertEquals("101,102,104", storedFavourites());

        screen.findViewById(R.id.favimg).performClick();
        waitUntil(() -> "Removed from your favourites.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.favorite_outline, heart(screen));
        assertEquals("101,104", storedFavourites());
    }

    @Test
    public void markingAFavouriteWithoutAnAccountIsRefused() throws Exception {
        BhajanDetails guest = open(102);
        guest.findViewById(R.id.favimg).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please sign in to mark hymns as favourites.", shadowOf(prompt).getMessage().toString());
        ok(prompt);
        // Confirming the prompt launches the sign-in screen.
        assertEquals(EnterScreen.class.getName(), nextStarted().getComponent().getClassName());

        // A local login for an email the server does not know: the screen shows the login prompt,
        // and the heart stays unmarked.
        new BhajProfileDBAdapter(context).insertlogin("Mr.", "", "Old", "User", "", "India", "91", "9000000000",
                "True", "True", "gone@example.com");
        BhajanDetails unknown = open(102);
        unknown.findViewById(R.id.favimg).performClick();
        waitUntil(() -> "Please login to mark favourite hymns.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(R.drawable.favorite_outline, heart(unknown));
    }

    @Test
    public void shareBuildsTheHymnLinkAndPlayPauseDrivesThePlayer() {
        BhajanDetails withEnglishTitle = open(103);
        // The share text starts with a newline and uses the English title when one exists (103) or
        // the title otherwise (106); the link id is taken from the server's answer, not from the
        // hymn number.
        assertEquals("\nBhajan No. 103 by Satguru Shri Mohan Trivedi (Bapuji) - Song of Devotion\n"
                + "https://www.hymnarchive.example/bhajan/?id=5003", sharedText(withEnglishTitle));
        BhajanDetails screen = open(106);
        assertEquals("\nBhajan No. 106 by Satguru Shri Mohan Trivedi (Bapuji) - Light of Wisdom\n"
                + "https://www.hymnarchive.example/bhajan/?id=5006", sharedText(screen));

        // Sixty seconds of audio with no preparation delay, so playback starts on the first idle.
        ShadowMediaPlayer.addMediaInfo(audio(106), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] speaker = speaker();
        BhajanDetails player = open(106);
        player.findViewById(R.id.playpause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speaker[0].isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, icon(player, R.id.playpause));
        // Three seconds of looper time pass while the hymn plays, before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        player.findViewById(R.id.playpause).performClick();
        assertFalse(speaker[0].isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(player, R.id.playpause));
    }

    @Test
    public void playLoadsTheHymnsOwnAudioWithoutHoldingTheScreen() {
        // A 3000 ms preparation delay stands for a slow download.
        ShadowMediaPlayer.addMediaInfo(audio(101), new ShadowMediaPlayer.MediaInfo(60000, 3000)); // 3 s to load
        MediaPlayer[] speaker = speaker();
        BhajanDetails screen = open(101);
        long tapped = SystemClock.uptimeMillis();
        screen.findViewById(R.id.playpause).performClick();
        // A blocking prepare would move the shadow clock forward by the 3 s delay, so an unchanged
        // clock shows the tap did not wait for loading.
        assertEquals(tapped, SystemClock.uptimeMillis()); // the tap returns at once
        assertEquals(audio(101), shadowOf(speaker[0]).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the three seconds have been idled, preparation is over and playback has begun.
        assertTrue(speaker[0].isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, icon(screen, R.id.playpause));
    }

    @Test
    public void audioThatFailsToLoadIsReportedAndNothingPlays() {
        // Hymn 106's audio throws while being opened; hymn 101's loads slowly and then reports an
        // I/O error through the error listener.
        ShadowMediaPlayer.addException(audio(106), new IOException("network down"));
        ShadowMediaPlayer.addMediaInfo(audio(101), new ShadowMediaPlayer.MediaInfo(60000, 3000));
        MediaPlayer[] speaker = speaker();
        for (int bhajno : new int[]{106, 101}) { // fails to open; fails while loading
            BhajanDetails screen = open(bhajno);
            screen.findViewById(R.id.playpause).performClick();
            if (bhajno == 101) shadowOf(speaker[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
            assertFalse(speaker[0].isPlaying());
            assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(screen, R.id.playpause));
            // The toast is cleared so the next iteration cannot pass on the previous hymn's
            // message.
            ShadowToast.reset();
        }
    }

    @Test
    public void leavingTheHymnEndsItsAudio() {
        ShadowMediaPlayer.addMediaInfo(audio(106), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] speaker = speaker();
        // A controller is used here so the test can drive the screen's lifecycle through pause,
        // stop and destroy.
        ActivityController<BhajanDetails> shown = Robolectric.buildActivity(BhajanDetails.class,
                new Intent(context, BhajanDetails.class).putExtra("bhajno", 106)).setup();
        waitUntil(() -> shown.get().findViewById(R.id.relfull).isShown());
        shown.get().findViewById(R.id.playpause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speaker[0].isPlaying());
        shown.pause().stop().destroy();
        // END is the state a player reaches after release, so leaving the screen released it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(speaker[0]).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // no seek bar updates are left
    }

    @Test
    public void aHymnThatFailsToLoadOffersTheRetryPanel() {
        // The server is down before the screen starts, so the first load fails.
        server.stop();
        BhajanDetails screen = start(BhajanDetails.class, new Intent(context, BhajanDetails.class).putExtra("bhajno", 106));
        waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.nointernet).isShown());
        assertFalse(screen.findViewById(R.id.qofdayspinner).isShown());

        // Port 0 lets the system pick a free port, which is why the app's domain is pointed at the
        // new server's address.
        server = new HymnServer(0);
        server.start();
        GlobalData.URLDomain = server.url();
        screen.findViewById(R.id.nointernet).performClick();
        waitUntil(() -> screen.findViewById(R.id.relfull).isShown());
        assertTrue(text(screen, R.id.bhajan).startsWith("A quiet light within the heart"));
    }

    /** The player each screen creates, handled as a real one. */
    private static MediaPlayer[] speaker() {
        MediaPlayer[] speaker = new MediaPlayer[1];
        // The one-element array lets the create listener hand the created player back to the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a real player
            speaker[0] = player;
        });
        return speaker;
    }

    /** The audio file the server names for the hymn. */
    private DataSource audio(int bhajno) {
        // The URL must match the one the screen plays exactly, or the registered media info and
        // exceptions would not apply.
        return DataSource.toDataSource(server.url() + "/files/audio/hymn" + bhajno + ".wav");
    }

    private BhajanDetails open(int bhajno) {
        BhajanDetails screen = start(BhajanDetails.class, new Intent(context, BhajanDetails.class).putExtra("bhajno", bhajno));
        waitUntil(() -> screen.findViewById(R.id.relfull).isShown());
        // The screen's heading comes first in its visible text.
        assertTrue(visibleTexts(screen).startsWith("Hymn\n"));
        return screen;
    }

    private static int icon(Activity screen, int id) {
        // The drawable's resource id tells which icon the button shows.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int heart(Activity screen) {
        return icon(screen, R.id.favimg);
    }

    private String storedFavourites() throws Exception {
        // %40 is the encoded @ of the account's email.
        try (InputStream in = new URL(server.url() + "/app-services/get_fav_list.aspx?email=asha%40example.com").openStream()) {
            // (?s) lets . match across lines, and only the text between the favlist tags is kept:
            // "…<favlist>101,104</favlist>…" becomes "101,104".
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*<favlist>(.*)</favlist>.*", "$1");
        }
    }
}
