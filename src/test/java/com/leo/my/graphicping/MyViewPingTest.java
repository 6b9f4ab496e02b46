/*
 * Draws MyViewPing into a real bitmap at a fixed size and checks pixels, with no activity
 * involved. Fixing the view's size pins the static plot bounds. The test writes samples straight
 * into the view's static PingDnTime and PingUpTime arrays, then checks that the bars, the
 * reference lines and the top indicator land where that geometry puts them.
 */
package com.leo.my.graphicping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas calls actually rasterise into the Bitmap, which every getPixel
 * check below depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyViewPingTest {

    @Test
    public void drawsBarsLinesAndSignalFromItsSize() {
        MyViewPing view = new MyViewPing(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(510, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(405, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 510, 405);
        // Exact 510 by 405 measure and layout fix these static plot bounds, and the pixel
        // coordinates below are chosen against them.
        assertEquals(400, MyViewPing.BottomY, 0);
        assertEquals(20, MyViewPing.TopY, 0);
        assertEquals(210, MyViewPing.mYOffset, 0);

        // slot 0 (x 20-30) a failure, slot 1 (x 40-50) 50 ms, slot 2 (x 60-70) 1000 ms
        MyViewPing.PingDnTime[0] = MyViewPing.PingUpTime[0] = -1;
        MyViewPing.PingDnTime[1] = 95;
        MyViewPing.PingUpTime[2] = 95;
        // pingStart is static, so it is set only around the draw call and cleared straight after,
        // keeping its value from leaking into other tests.
        PingMain.pingStart = true;
        Bitmap bitmap = Bitmap.createBitmap(510, 405, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        PingMain.pingStart = false;

        assertEquals(Color.RED, bitmap.getPixel(27, 30));
        assertEquals(Color.GREEN, bitmap.getPixel(47, 350));
        // A transparent pixel in the same column above the bar shows the 50 ms bar has a limited
        // height rather than filling the column.
        assertEquals(0, bitmap.getPixel(47, 250));
        assertEquals(Color.GREEN, bitmap.getPixel(67, 150));
        assertEquals(0, bitmap.getPixel(67, 100));
        for (int y : new int[] {115, 210, 305}) { // the 1000, 100 and 50 ms lines, anti-aliased black
            int line = bitmap.getPixel(300, y);
            assertTrue("line at " + y, Color.alpha(line) > 0 && (line & 0xffffff) == 0);
        }
        // The pixel at the horizontal middle (255 of 510), near the top, must be exactly the
        // opaque colour 0xff1565c0.
        assertEquals(0xff1565c0, bitmap.getPixel(255, 30));
    }
}
