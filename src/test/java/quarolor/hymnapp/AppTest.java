package quarolor.hymnapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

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

    /** Starts the next screen the app asked for, as the system would. */
    protected static Activity follow() throws ClassNotFoundException {
        Intent intent = nextStarted();
        if (intent == null) {
            fail("no screen was started");
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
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

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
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
