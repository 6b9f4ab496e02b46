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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs PingMain in Robolectric as a user would.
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
            main.get().findViewById(R.id.setbug).performClick();
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            main.pause().stop();
            PingSettings settings = Robolectric.buildActivity(PingSettings.class, intent).setup().get();
            ((EditText) settings.findViewById(R.id.adredit1)).setText(host);
            settings.findViewById(R.id.adrbut1).performClick();
            settings.findViewById(R.id.mSetBack).performClick();
            main.restart().resume();
        }
        main.get().findViewById(R.id.imgbugping).performClick();
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 5);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        for (int id : new int[] {R.id.editbuta, R.id.pingText1, R.id.pingText2})
            System.out.println(((TextView) main.get().findViewById(id)).getText());
        main.get().findViewById(R.id.imgbugping).performClick();
        shadowOf(getMainLooper()).idle();

        View window = main.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
