package quarolor.hymnapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric against the replacement web service as a person
 * would on a first launch (Splash, the language choice, Home), printing each screen's name and
 * visible texts (also kept in target/start.txt) and writing a screenshot of each to
 * target/start-*.png. Not part of `mvn test`; run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart extends AppTest {
    private final StringBuilder report = new StringBuilder();

    @Test
    public void start() throws Exception {
        print("Replacement web service at " + server.url() + "\n");
        runTasksOnMainThread();
        Activity splash = start(Splash.class);
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity language = follow();
        show(language);
        print("-- tapping English\n");
        language.findViewById(R.id.btn_english).performClick();

        Activity home = follow();
        TextView hymnOfTheDay = home.findViewById(R.id.bhajtitle);
        waitUntil(() -> hymnOfTheDay.isShown() && hymnOfTheDay.getText().length() > 0);
        show(home);
        try (FileOutputStream out = new FileOutputStream("target/start.txt")) {
            out.write(report.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void print(String text) {
        System.out.print(text);
        report.append(text);
    }

    private void show(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String name = screen.getClass().getSimpleName();
        print("== Screen " + name + " ==\n" + visibleTexts(screen));
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("(screenshot " + file + ")\n");
    }
}
