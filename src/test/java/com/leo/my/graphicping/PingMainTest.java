/*
 * Drives the main ping screen end to end under Robolectric. Each test first writes the host and
 * log flag into the "set_buff" preferences and then builds PingMain, so onCreate reads them. One
 * button toggles pinging on and off. PingStart.turn advances the main looper in real time until
 * the "Sent" counter reaches a target, and the tests then check the counters, the history text,
 * the static sample arrays, the log file and toasts.
 */
package com.leo.my.graphicping;

import static com.leo.my.graphicping.PingStart.turn;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PingMainTest {

    private PingMain main;

    /**
     * commit, unlike apply, writes synchronously, so the preferences are in place before setup()
     * runs onCreate.
     */
    private void launch(String host, boolean saveLog) {
        RuntimeEnvironment.getApplication().getSharedPreferences("set_buff", Context.MODE_PRIVATE).edit()
                .putString("IP_Info", host).putBoolean("save_log", saveLog).commit();
        main = Robolectric.buildActivity(PingMain.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int sent() {
        // The dot-all regex pulls the number after "Sent: " across line breaks. If that label is
        // missing, replaceAll leaves the text unchanged and parseInt throws.
        return Integer.parseInt(text(R.id.pingText1).replaceAll("(?s).*Sent: (\\d+).*", "$1"));
    }

    private void pingUntilSent(int count) throws InterruptedException {
        main.findViewById(R.id.imgbugping).performClick();
        // Waits up to 20 s of real time. Because turn returns quietly on timeout, the assert after
        // it is what fails a slow run, and it shows the stats text as its message.
        turn(() -> sent() >= count, 20000);
        assertTrue(text(R.id.pingText1), sent() >= count);
    }

    private void stop() {
        // The start button toggles, so stop is the same click, made while a run is going.
        main.findViewById(R.id.imgbugping).performClick();
    }

    private int drawableOf(int id) {
        // Reads back which drawable resource the button was set from, which tells the start icon
        // from the stop icon.
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenOpensWithSavedHostAndZeroCounts() {
        launch("localhost", false);
        assertEquals("localhost", text(R.id.editbuta));
        // Before any ping the loss reads "0.0%", while after a clean run it reads "0%" (checked
        // below), so both formats are matched exactly.
        assertTrue(text(R.id.pingText1), text(R.id.pingText1).matches("(?s)\\s*Sent: 0\\s+Received: 0\\s+Lost: 0.0%\\s*"));
        assertEquals("PING time:", text(R.id.pingText2));
        assertNotNull(main.findViewById(R.id.mPingG));
        assertNotNull(main.findViewById(R.id.adView));
    }

    @Test
    public void pingsReachableHostUntilStopped() throws InterruptedException {
        launch("localhost", false);
        pingUntilSent(3);
        // While pinging, the settings button and the host button are disabled, so the host can't
        // change mid-run.
        assertFalse(main.findViewById(R.id.setbug).isEnabled());
        assertFalse(main.findViewById(R.id.editbuta).isEnabled());
        assertEquals(R.drawable.ping_stop, drawableOf(R.id.imgbugping));
        String stats = text(R.id.pingText1);
        // The back-reference \1 makes Received equal Sent, so no packet was lost to localhost.
        assertTrue(stats, stats.matches("(?s)\\s*Sent: (\\d+)\\s+Received: \\1\\s+Lost: 0%\\s*"));
        String[] history = text(R.id.pingText2).split("\n");
        // The fifth history line must be the latest sample, tagged with the current Sent count,
        // e.g. "[3] 0.05 ms".
        assertTrue(history[4], history[4].trim().matches("\\[" + sent() + "\\] [0-9.]+ +ms"));

        MyViewPing.PingDnTime[3] = 5; // localhost answers in under 1 ms, a zero bar: a sample Stop must clear
        stop();
        assertTrue(main.findViewById(R.id.setbug).isEnabled());
        assertTrue(main.findViewById(R.id.editbuta).isEnabled());
        assertEquals(R.drawable.ping_start, drawableOf(R.id.imgbugping));
        // A fresh float array of ARRAY_SIZE is all zeros, so Stop must reset every slot, including
        // the 5 planted above.
        assertArrayEquals(new float[MyViewPing.ARRAY_SIZE], MyViewPing.PingDnTime, 0);
    }

    @Test
    public void failingHostCountsLostPings() throws InterruptedException {
        // an empty label: the resolver refuses it before any query, so nothing leaves the machine
        launch("nohost..invalid", false);
        pingUntilSent(2);
        assertTrue(text(R.id.pingText1), text(R.id.pingText1).contains("Received: 0 \n   Lost: 100%"));
        assertTrue(text(R.id.pingText2), text(R.id.pingText2).trim().endsWith("[2] Fail"));
        // -1 marks a failed sample in both arrays, the same marker MyViewPingTest plants for a red
        // failure bar.
        assertEquals(-1, MyViewPing.PingDnTime[0], 0);
        assertEquals(-1, MyViewPing.PingUpTime[1], 0);
        stop();
    }

    @Test
    public void shortHostFallsBackBeforeAnyPing() {
        launch("", false);
        main.findViewById(R.id.imgbugping).performClick();
        // An empty saved host is replaced when ping starts, both in the static IP_Info and in the
        // stored preference.
        assertEquals("www.google.com", PingMain.IP_Info);
        assertEquals("www.google.com", main.getSharedPreferences("set_buff", Context.MODE_PRIVATE).getString("IP_Info", ""));
        stop();
    }

    @Test
    public void savesLogOfRun() throws Exception {
        // Granting the permission before launch means no request is made and log writing can go
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch("localhost", true);
        pingUntilSent(2);
        stop();
        File[] logs = new File(Environment.getExternalStorageDirectory(), "PingLog").listFiles();
        assertEquals(1, logs.length);
        // The name must be a capitalised three-letter word followed by digit groups, e.g.
        // "Jan05_2108_44.txt".
        assertTrue(logs[0].getName(), logs[0].getName().matches("[A-Z][a-z]{2}\\d{2}_\\d{4}_\\d{2}\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log, log.contains("IP address: localhost\nPayload size=56\n"));
        // Each sample goes into the log as its own line, starting with "[1]" for the first.
        assertTrue(log, log.matches("(?s).*\n\\[1\\] [0-9.]+ +ms\n.*"));
        assertTrue(log, log.contains("End of test") && log.contains("Packets lost:0%"));
        assertEquals("Log saved", ShadowToast.getTextOfLatestToast());

        // PingLog is now a file, so the next log can't be opened: Stop must not say it was saved
        logs[0].delete();
        logs[0].getParentFile().delete();
        // This leaves a plain file where the log directory was.
        logs[0].getParentFile().createNewFile();
        main.findViewById(R.id.imgbugping).performClick();
        stop();
        // Only the last toast is checked, so it must be the failure message, not "Log saved".
        assertEquals("Unable save the file. Please check the permission.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForStoragePermissionWhenSavingLogs() {
        launch("localhost", true);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // 100 is the request code the grant result is delivered under; the denied answer has to be
        // logged under the "Ping" tag.
        main.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ping");
        assertEquals("permission denied,", logs.get(logs.size() - 1).msg);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        launch("localhost", true);
        // The second launch builds a new activity. With a rationale due, it shows a dialog instead
        // of asking straight away, so no request is recorded yet.
        assertNull(shadowOf(main).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the dialog click posted before the request is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
