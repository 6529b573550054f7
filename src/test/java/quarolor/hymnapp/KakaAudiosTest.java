/*
 * Tests the paged audio list and the player screen it opens. The list test decides which
 * background page requests may run by replacing the AsyncTask executor. This lets it check that
 * scrolling to the end loads one more page, and that reaching the last page removes the loading
 * footer. open taps a list row as a user would and follows the started intent to the player. The
 * like test opens the same audio several times to see that a mark made on one screen shows on the
 * next.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubePlayerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

public class KakaAudiosTest extends AppTest {

    @Test
    public void listLoadsTheNextPageAndStopsAtTheLast() {
        KakaAudios screen = start(KakaAudios.class);
        ListView list = loaded(screen);
        // The first page holds ten rows, starting with the two talks checked below.
        assertEquals(10, list.getCount());
        assertTrue(visibleTexts(screen).startsWith("Kaka Audios\nTalk on Patience\nTalk on Service\n"));

        // the second page's request is answered; a later one would stay unanswered and leave its loading row
        AtomicInteger requests = new AtomicInteger();
        // The counter starts at zero, so getAndIncrement lets exactly one task through to the real
        // pool; every later task is dropped and never runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (requests.getAndIncrement() == 0) AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        // Selecting the last row starts the next page load; the count goes from 10 to 12, so the
        // second page adds two rows.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> list.getCount() == 12);
        assertTrue(visibleTexts(screen).contains("The Path of Knowledge"));

        // Scrolling to the end after the last page must leave neither a footer nor the spinner.
        // Idling the main looper lets any queued UI work run before the footer count is read.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFooterViewsCount());
        assertFalse(screen.findViewById(R.id.qofdayspinner).isShown());
        assertEquals(12, list.getCount());
    }

    @Test
    public void aFailedLoadEndsTheSpinnerAndSaysSo() {
        assertFailedLoadEndsTheSpinnerAndSaysSo(KakaAudios.class);
    }

    @Test
    public void shownRowsLeaveNoDatabaseOpen() {
        // Checks the rows of the first loaded page.
        assertRowsLeaveNoDatabaseOpen(loaded(start(KakaAudios.class)));
    }

    @Test
    public void openOnePlaysItsVideoAndSharesIt() throws Exception {
        // Place 3 is the third row, audio 3, as aid=3 in the shared text shows.
        KakaAudioActivity player = open(3);

        assertTrue(visibleTexts(player).contains("Morning Meditation"));
        YouTubePlayerFragment video = (YouTubePlayerFragment) player.getFragmentManager().findFragmentById(R.id.fl_youtube);
        assertEquals("kakaAud03aB", video.player.videoId);
        // The video must be both cued with this audio's id and already playing once the screen
        // opens.
        assertTrue(video.player.playing);

        shadowOf(player).clickMenuItem(R.id.action_share);
        // The share action starts a chooser; the message itself is carried in its EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen Kaka Audio", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Morning Meditation"));
        assertTrue(text.endsWith("https://www.hymnportal.example/audio/play_audio.aspx?aid=3"));
    }

    @Test
    public void playsWhenOpenedBeforeTheKeyHasCome() {
        loaded(start(KakaAudios.class)).getChildAt(2).performClick();
        // The tapped intent is captured and the player started separately, so the key can be
        // cleared in between.
        Intent tapped = awaitStarted();
        ((AppAnaylitics) context).youtube_api_key = ""; // as in a new process that starts on this screen
        // Even with an empty key at start, the player must load the video and stay open.
        KakaAudioActivity player = start(KakaAudioActivity.class, tapped);

        YouTubePlayerFragment video = (YouTubePlayerFragment) player.getFragmentManager().findFragmentById(R.id.fl_youtube);
        assertEquals("kakaAud03aB", video.player.videoId);
        assertFalse(player.isFinishing());
    }

    @Test
    public void markAndUnmarkAreStored() throws Exception {
        signIn();
        KakaAudioActivity player = open(3);
        // For the signed-in user audio 3 is already marked (like2), so the first tap posts an
        // unlike.
        assertEquals(R.drawable.like2, likeIcon(player));

        player.findViewById(R.id.likelayout).performClick();
        assertEquals("Please Wait. Posting your unlike.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The icon changes only after the post finishes, so the test waits instead of asserting at
        // once.
        waitUntil(() -> likeIcon(player) == R.drawable.like1);

        // Reopening from the list shows the state stored for this user, not the icon left on the
        // old screen.
        KakaAudioActivity again = open(3);
        assertEquals(R.drawable.like1, likeIcon(again));
        again.findViewById(R.id.likelayout).performClick();
        assertEquals("Please Wait. Posting your like.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        waitUntil(() -> likeIcon(again) == R.drawable.like2);
        assertEquals(R.drawable.like2, likeIcon(open(3)));
    }

    /** Opens the audio list and taps the audio at that place (1 = first), as a person does. */
    private static KakaAudioActivity open(int place) throws Exception {
        loaded(start(KakaAudios.class)).getChildAt(place - 1).performClick();
        return (KakaAudioActivity) follow();
    }

    /**
     * Returns the drawable resource id that the like image was created from, as recorded on its
     * shadow.
     */
    private static int likeIcon(KakaAudioActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.likethumb)).getDrawable()).getCreatedFromResId();
    }
}
