/*
 * Drives the devotee-experience screens (main list, one author's list, the post form, the single
 * view, the home preview and deep links) against the shared test server and checks paging,
 * pull-to-refresh, posting and error handling. Screens are started, and whatever activity they
 * launch is picked up with follow() or nextStarted(). Results arrive asynchronously, so assertions
 * come after waitUntil polls for the expected view state. The server's gate semaphore can hold
 * page requests open, which lets a test tap the loading footer or refresh while a page is still in
 * flight.
 */
package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ExperiencesTest extends AppTest {

    @Test
    public void listLoadsTheNextPageAndOpensOne() throws Exception {
        ListExp screen = start(ListExp.class);
        ListView list = loaded(screen);
        // The first page holds ten entries.
        assertEquals(10, list.getCount());
        assertTrue(visibleTexts(screen).contains("Singing Together\nMina Desai\nStudent\n09 Jun, 2024\n"));

        list.setSelection(list.getCount() - 1);
        // Scrolling to the last row asks for the next page, and the count of 12 shows that page
        // brought two more entries.
        waitUntil(() -> list.getCount() == 12);
        assertTrue(visibleTexts(screen).contains("A Calm Morning\nAsha Patel\nTeacher\n08 Jan, 2023\n"));

        // The title is read before the click because the detail screen must open with that same
        // title.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
        // After the scroll, child 0 is the first visible row rather than row 0, so its adapter
        // position is taken from getFirstVisiblePosition.
        list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
        Activity one = follow();
        assertTrue(one instanceof ViewExp);
        waitUntil(() -> ((TextView) one.findViewById(R.id.exptext)).length() > 0);
        assertTrue(visibleTexts(one).startsWith("Devotee Experiences\n" + title + "\n"));
    }

    @Test
    public void tappingTheLoadingFooterOpensNothing() throws Exception {
        ListExp screen = start(ListExp.class);
        ListView list = loaded(screen);
        // A semaphore with zero permits makes the server hold the next request until the test
        // releases it.
        server.gate = new Semaphore(0);
        list.setSelection(list.getCount() - 1);
        // Waiting for a queued thread proves the next-page request has reached the server and is
        // blocked there.
        waitUntil(server.gate::hasQueuedThreads);
        // Position 10 sits just after the ten loaded rows, where the loading footer shows while
        // the page is pending.
        list.performItemClick(screen.footer, 10, 0);

        ListExpBy by = start(ListExpBy.class, byMina());
        ((ListView) by.findViewById(R.id.previous_list)).performItemClick(by.footer, 0, 0);
        // Neither footer tap may launch any activity.
        assertNull(nextStarted());
        // One hundred permits cover every request being held, so all of them proceed and the main
        // list can reach 12.
        server.gate.release(100);
        waitUntil(() -> list.getCount() == 12);
    }

    @Test
    public void refreshWhileTheNextPageLoadsShowsTheFirstPageOnce() throws Exception {
        refreshWhileTheNextPageLoads(start(ListExp.class));
    }

    @Test
    public void failedRefreshEndsTheSpinnerAndShowsTheError() throws Exception {
        failedRefresh(start(ListExp.class));
    }

    @Test
    public void postedExperienceShowsAfterPullToRefresh() throws Exception {
        ListExp screen = start(ListExp.class);
        ListView list = loaded(screen);
        screen.findViewById(R.id.postexp_btn).performClick();
        Activity post = follow();
        assertTrue(post instanceof PostExp);
        type(post, R.id.txtname, "Asha Patel");
        type(post, R.id.txtemail, "asha@example.com");
        type(post, R.id.txttitle, "Grace at Dawn");
        type(post, R.id.txtexp, "The first hymn of the day carried me through a long night.");
        post.findViewById(R.id.btnsubmit).performClick();
        AlertDialog answer = shownDialog();
        assertEquals("Thank you for sharing your experience.", shadowOf(answer).getMessage());
        ok(answer);
        // Confirming the thank-you dialog closes the form.
        assertTrue(post.isFinishing());

        pull(screen.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.title) != null
                && "Grace at Dawn".equals(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString()));
        // The new post tops the list, but the count stays at ten, so the refresh replaced the list
        // with the first page instead of appending to it.
        assertEquals(10, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity one = follow();
        waitUntil(() -> visibleTexts(one).contains("The first hymn of the day carried me through a long night."));
    }

    @Test
    public void postRefusedByTheServiceStaysOpen() {
        PostExp post = start(PostExp.class);
        type(post, R.id.txtname, "Asha Patel");
        type(post, R.id.txtemail, "asha@example.com");
        // a full-width space passes the form's check but the service takes the title as empty
        type(post, R.id.txttitle, "\u3000");
        type(post, R.id.txtexp, "Some words.");
        post.findViewById(R.id.btnsubmit).performClick();
        AlertDialog answer = shownDialog();
        // A refusal from the service shows the generic error, and the form stays open so the text
        // is not lost.
        assertEquals("Something went wrong. Please try again.", shadowOf(answer).getMessage());
        ok(answer);
        assertFalse(post.isFinishing());
    }

    @Test
    public void authorsNameListsTheirExperiences() throws Exception {
        ListView list = loaded(start(ListExp.class));
        list.getChildAt(0).findViewById(R.id.name).performClick();
        ListExpBy by = (ListExpBy) follow();

        ListView theirs = loaded(by);
        // Mina has exactly two experiences in the served data, so her list stops at two.
        assertEquals(2, theirs.getCount());
        // The visible text also takes in the screen heading and the share button above the rows.
        assertEquals("Devotee Experiences by Mina Desai\nShare Your Experience\n"
                + "Singing Together\nMina Desai\nStudent\n09 Jun, 2024\n"
                + "Exam Day\nMina Desai\nStudent\n11 Jul, 2023\n", visibleTexts(by));
    }

    @Test
    public void authorsListRefreshWhileTheNextPageLoadsShowsTheFirstPageOnce() throws Exception {
        for (int i = 1; i <= 9; i++) {
            // Nine more posts on top of her two make eleven, one more than a page of ten, so her
            // list also fetches a second page that the refresh can overlap.
            new PediatricOncallService().InserExp("InsertExp", "Mina Desai", "Student", "mina@example.com", "Note " + i, "Words " + i + ".", "en");
        }
        refreshWhileTheNextPageLoads(start(ListExpBy.class, byMina()));
    }

    @Test
    public void authorsListFailedRefreshEndsTheSpinnerAndShowsTheError() throws Exception {
        failedRefresh(start(ListExpBy.class, byMina()));
    }

    @Test
    public void homePreviewOpensTheWholeExperience() throws Exception {
        runTasksOnMainThread();
        Home home = start(Home.class);
        TextView preview = home.findViewById(R.id.postexptext);
        assertTrue(preview.isShown());
        String title = ((TextView) home.findViewById(R.id.postexptitle)).getText().toString();
        // The preview ends with "....", and stripping it leaves the opening words that the full
        // text must begin with.
        String start = preview.getText().toString().replace("....", "");

        home.findViewById(R.id.read3).performClick();
        Activity one = follow();
        assertTrue(one instanceof ViewExp);
        assertTrue(((TextView) one.findViewById(R.id.exptext)).getText().toString().startsWith(start));
        assertTrue(visibleTexts(one).startsWith("Devotee Experiences\n" + title + "\n"));
    }

    @Test
    public void deepLinkOpensOneExperienceOrTheListWhenUnknown() throws Exception {
        openLink("https://www.songsite.example/devoteexp/view.aspx?id=4");
        Activity one = follow();
        assertTrue(one instanceof ViewExp);
        waitUntil(() -> visibleTexts(one).contains("Working night shifts in the hospital is tiring"));
        assertTrue(visibleTexts(one).startsWith("Devotee Experiences\nStrength in the Hospital\nLeela Joshi\nDoctor\n27 May, 2023\n"));

        // An unknown id shows a not-found dialog, and confirming it opens the list.
        openLink("https://www.songsite.example/devoteexp/view.aspx?id=99");
        AlertDialog answer = shownDialog();
        assertEquals("This experience could not be found.", shadowOf(answer).getMessage());
        ok(answer);
        assertTrue(follow() instanceof ListExp);

        offline();
        openLink("https://www.songsite.example/devoteexp/view.aspx?id=4");
        // With no network the link goes straight to the list, with no dialog first.
        assertEquals("ListExp", screen(nextStarted()));
    }

    /**
     * The email extra selects the author's entries, and the name extra fills the heading.
     */
    private Intent byMina() {
        return new Intent(context, ListExpBy.class).putExtra("expby", "mina@example.com").putExtra("expname", "Mina Desai");
    }

    /** Pulls to refresh while the second page is on its way: the first page shows again, once. */
    private void refreshWhileTheNextPageLoads(Activity screen) throws Exception {
        ListView list = loaded(screen);
        // The first page's titles are captured so they can be compared after the overlapping
        // refresh.
        List<String> first = titles(list);
        server.gate = new Semaphore(0);
        list.setSelection(list.getCount() - 1);
        waitUntil(server.gate::hasQueuedThreads);
        pull(screen.findViewById(R.id.activity_main_swipe_refresh_layout));
        server.gate.release(100);
        // The wait ends only once at least ten rows are present and the footer is gone, meaning no
        // page is still pending.
        waitUntil(() -> list.getCount() >= 10 && list.getFooterViewsCount() == 0);
        // Equal lists show the first page appears exactly once, with no duplicates and no stale
        // second page added.
        assertEquals(first, titles(list));
    }

    /**
     * Titles come from the adapter items rather than from row views, so rows scrolled out of sight
     * are counted too.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(((ExpCardItems) list.getItemAtPosition(i)).title);
        return out;
    }

    /** Pulls to refresh while the service is down: the spinners stop and the error shows. */
    private void failedRefresh(Activity screen) throws Exception {
        loaded(screen);
        server.stop();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.activity_main_swipe_refresh_layout);
        pull(swipe);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // With the server stopped, the toast carries the connection error text.
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        // Both the pull spinner and the screen's own loading spinner must have stopped.
        assertFalse(screen.findViewById(R.id.qofdayspinner).isShown());
    }

    /** Pulls the list down: the layout shows its spinner and tells its listener, as at the end of a pull. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener sits in SwipeRefreshLayout's private field mListener, so it is read by
        // reflection; if that field does not exist, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) only shows the spinner and does not notify the listener, which is
        // why onRefresh is called next by hand.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
