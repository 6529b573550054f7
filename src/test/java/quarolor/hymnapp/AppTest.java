package quarolor.hymnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import hymnserver.HymnServer;

/**
 * Base of the app's tests: the replacement web service on a free port with GlobalData.URLDomain
 * pointed at it, the prefilled databases in place, and helpers to follow screens and wait for
 * background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected HymnServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = new HymnServer(0);
        server.start();
        GlobalData.URLDomain = server.url();
        context = RuntimeEnvironment.getApplication();
        new RepairDB(context).RepairNow();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting background work go on, until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The next screen the app asked to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app asks to start a screen, and returns that request. */
    protected static Intent awaitStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Starts the next screen the app asks for, as the system would. */
    protected static Activity follow() throws ClassNotFoundException {
        Intent intent = awaitStarted();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen an intent names, e.g. "Home". */
    protected static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().substring(1);
    }

    /** Opens a link into the app, as tapping it on the site does. */
    protected static opendeeplinkbhajan openLink(String link) {
        return start(opendeeplinkbhajan.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Stores the login row of the seeded user asha@example.com, as a sign-in does. */
    protected void signIn() {
        new BhajProfileDBAdapter(context).insertlogin("Mrs.", "", "Asha", "Patel", "12 Lake Road, Pune",
                "India", "91", "9876543210", "True", "True", "asha@example.com");
    }

    /**
     * Home's background tasks call startShimmer() on its loading shimmers: a no-op on a device,
     * where they run while shown, but Robolectric ends an endless animation at the next idle and the
     * call then throws off the main thread. Tests that open Home run AsyncTasks on the main thread.
     */
    protected static void runTasksOnMainThread() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Draws every row of the list: the SQLite databases the app holds open stay as many as before. */
    protected static void assertRowsLeaveNoDatabaseOpen(ListView list) {
        Supplier<List<SQLiteDatabase>> open = () -> ReflectionHelpers.<List<SQLiteDatabase>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases")
                .stream().filter(SQLiteDatabase::isOpen).collect(Collectors.toList());
        List<SQLiteDatabase> before = open.get();
        for (int i = 0; i < list.getAdapter().getCount(); i++) list.getAdapter().getView(i, null, list);
        List<SQLiteDatabase> opened = open.get();
        opened.removeAll(before);
        assertEquals(List.of(), opened);
    }

    /** Opens the list screen with the service down: its spinner ends and the error shows. */
    protected void assertFailedLoadEndsTheSpinnerAndSaysSo(Class<? extends Activity> list) {
        server.stop();
        Activity screen = start(list);
        waitUntil(() -> !screen.findViewById(R.id.qofdayspinner).isShown());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The screen's paged list once its first page has loaded. */
    protected static ListView loaded(Activity screen) {
        ListView list = screen.findViewById(R.id.previous_list);
        waitUntil(() -> list.getChildCount() >= 2 && list.getFooterViewsCount() == 0);
        return list;
    }

    /** The text of the view with the given id in each row of the screen's list. */
    protected static List<String> rows(Activity screen, int id) {
        ListView list = screen.findViewById(R.id.bhajanlist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    protected static void select(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Share and returns the text offered to the chooser. */
    protected static String sharedText(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The alert the screen shows once its background work is done (not a progress dialog). */
    protected static AlertDialog shownDialog() {
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a code into the four boxes of the code dialog and confirms it. */
    protected static void enterCode(AlertDialog codeDialog, String code) {
        int[] boxes = {R.id.txt_input1, R.id.txt_input2, R.id.txt_input3, R.id.txt_input4};
        for (int i = 0; i < 4; i++) {
            ((EditText) codeDialog.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        codeDialog.findViewById(R.id.btn_okay).performClick();
    }

    /** The text after "prefix: " of the last such mail or SMS in the server's outbox. */
    protected String sent(String prefix) {
        String found = null;
        for (String s : server.outbox) {
            if (s.startsWith(prefix + ": ")) found = s.substring(prefix.length() + 2);
        }
        assertTrue("nothing sent: " + prefix + " in " + server.outbox, found != null);
        return found;
    }

    /** The texts a person sees on the screen, one per line. */
    protected static String visibleTexts(Activity screen) {
        StringBuilder out = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
