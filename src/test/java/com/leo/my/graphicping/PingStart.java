/*
 * Runs the ping app once the way a person would, and shares its screen helpers with the other
 * tests. run optionally sets the host through the settings screen, pings for a chosen number of
 * real seconds, prints the host and results, stops, and saves a PNG of the window. openSettings
 * and turn are used by PingMainTest and PingSettingsTest as well.
 */
package com.leo.my.graphicping;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs PingMain in Robolectric as a user would. Its helpers serve the tests.
 * mvn -B test -Dtest=PingStart [-Dhost=localhost] [-Dseconds=5]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PingStart {

    @Test
    public void run() throws Exception {
        ActivityController<PingMain> main = Robolectric.buildActivity(PingMain.class).setup();
        String host = System.getProperty("host");
        if (host != null) {
            PingSettings settings = openSettings(main, R.id.setbug);
            ((EditText) settings.findViewById(R.id.adredit1)).setText(host);
            settings.findViewById(R.id.adrbut1).performClick();
            settings.findViewById(R.id.mSetBack).performClick();
            // The main screen is restarted and resumed so it picks up the host just chosen in
            // settings.
            main.restart().resume();
        }
        main.get().findViewById(R.id.imgbugping).performClick();
        // The condition is never true, so this runs the full time: the "seconds" property, 5 by
        // default, times 1000 ms.
        turn(() -> false, 1000 * Long.getLong("seconds", 5));
        for (int id : new int[] {R.id.editbuta, R.id.pingText1, R.id.pingText2})
            System.out.println(((TextView) main.get().findViewById(id)).getText());
        main.get().findViewById(R.id.imgbugping).performClick();
        // Idling after stop lets work posted by the stop click finish before the screen is drawn.
        shadowOf(getMainLooper()).idle();

        View window = main.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the PNG lands in target only when the
        // run starts at the project root.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Clicks a main-screen button that opens the settings and brings that screen up over it. */
    static PingSettings openSettings(ActivityController<PingMain> main, int button) {
        main.get().findViewById(button).performClick();
        // The click only records the intent; nothing starts until the settings activity is built
        // from it below.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main activity is paused and stopped before settings comes up, matching the order in
        // which a covering screen appears.
        main.pause().stop();
        return Robolectric.buildActivity(PingSettings.class, intent).setup().get();
    }

    /** Lets the main looper turn in step with real time until done, or until millis have passed. */
    static void turn(BooleanSupplier done, long millis) throws InterruptedException {
        // The done check runs before every step, so it is checked once more after the last step
        // even if time has run out. The caller still has to assert, because a timeout returns
        // normally.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each 20 ms real sleep is matched by 20 ms on the looper's own clock, so tasks on the
            // looper and anything timed by the wall clock move forward together.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
