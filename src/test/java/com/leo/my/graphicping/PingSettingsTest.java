/*
 * Tests the settings screen as it is reached from the main screen. @Before builds PingMain and
 * opens PingSettings with the intent the settings button fires. Tests type into the fields and
 * press buttons, and leaving through the back button or back key writes the choices into the
 * "set_buff" preferences. PingMain's static fields and a rebuilt PingMain then show whether the
 * choices carried over; storage permission and log deletion are covered too.
 */
package com.leo.my.graphicping;

import static android.os.Looper.getMainLooper;
import static com.leo.my.graphicping.PingStart.openSettings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PingSettingsTest {

    private ActivityController<PingMain> main;
    private PingSettings settings;

    @Before
    public void openFromMainScreen() {
        main = Robolectric.buildActivity(PingMain.class).setup();
        // openSettings also pauses and stops the main activity, as happens when another screen
        // covers it, so later tests can restart and resume it.
        settings = openSettings(main, R.id.setbug);
    }

    private void type(int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    private SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("set_buff", Context.MODE_PRIVATE);
    }

    @Test
    public void chosenAddressBecomesHostOfRebuiltMainScreen() {
        int[] fields = {R.id.adredit1, R.id.adredit2, R.id.adredit3};
        for (int i = 0; i < fields.length; i++) type(fields[i], "host" + (i + 1) + ".invalid");
        // The third address button picks which typed address becomes the host, so the other two
        // must be ignored.
        settings.findViewById(R.id.adrbut3).performClick();
        settings.findViewById(R.id.mSetBack).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("host3.invalid", saved().getString("IP_Info", ""));
        // Restarting and resuming makes the main screen show the host read back from storage.
        main.restart().resume();
        assertEquals("host3.invalid", ((Button) main.get().findViewById(R.id.editbuta)).getText().toString());
        // The host button on the main screen also opens settings.
        assertEquals(PingSettings.class.getName(),
                openSettings(main, R.id.editbuta).getComponentName().getClassName());
    }

    @Test
    public void savedSettingsAreReadBackByNewMainScreen() {
        type(R.id.payedit, "120");
        int[] fields = {R.id.adredit1, R.id.adredit2, R.id.adredit3, R.id.adredit4, R.id.adredit5};
        for (int i = 0; i < fields.length; i++) type(fields[i], "host" + (i + 1) + ".invalid");
        settings.findViewById(R.id.adrbut5).performClick();
        settings.findViewById(R.id.savelog).performClick();
        settings.findViewById(R.id.mSetBack).performClick();
        // Destroying the first main activity lets the values come back only through storage, not a
        // live screen.
        main.pause().stop().destroy();

        // These statics outlive the activity, so clearing them to blank and default values proves
        // the new PingMain loads every one from the preferences.
        PingMain.IP_Info = PingMain.IP_Info1 = PingMain.IP_Info2 = PingMain.IP_Info3 = PingMain.IP_Info4 = PingMain.IP_Info5 = "";
        PingMain.Payload_size = 56;
        PingMain.select_which_adr = 0;
        PingMain.save_log = false;
        Robolectric.buildActivity(PingMain.class).setup();
        assertEquals("host5.invalid", PingMain.IP_Info);
        assertEquals("host1.invalid host2.invalid host3.invalid host4.invalid host5.invalid", String.join(" ",
                PingMain.IP_Info1, PingMain.IP_Info2, PingMain.IP_Info3, PingMain.IP_Info4, PingMain.IP_Info5));
        assertEquals(120, PingMain.Payload_size);
        // The fifth address button is stored as the zero-based index 4.
        assertEquals(4, PingMain.select_which_adr);
        assertTrue(PingMain.save_log);
    }

    @Test
    public void deletesAllLogs() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "PingLog");
        dir.mkdirs();
        new File(dir, "Jan05_2108_44.txt").createNewFile();
        new File(dir, "Feb06_0910_11.txt").createNewFile();
        settings.findViewById(R.id.mdelall).performClick();
        // Both planted files must be gone, leaving the directory empty.
        assertEquals(0, dir.listFiles().length);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveLogBoxSetsFlagAndAsksForStorage() {
        CheckBox box = settings.findViewById(R.id.savelog);
        // One click sets the static flag and, since no permission is granted here, asks for
        // storage access; a second click clears the flag.
        box.performClick();
        assertTrue(PingMain.save_log);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        box.performClick();
        assertFalse(PingMain.save_log);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // A new settings activity is built so its recorded permission request starts empty, making
        // the null check below meaningful.
        settings = Robolectric.buildActivity(PingSettings.class).setup().get();
        settings.findViewById(R.id.savelog).performClick();
        assertNull(shadowOf(settings).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the dialog's positive button posted, which is where the request is
        // expected to be made.
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void payloadKeepsOldValueUnlessNumberAndIsAtLeastTen() {
        // Pairs of typed text and expected size. Empty and non-numeric input keep the old value,
        // which is 56 at the start; 5 is raised to 10 and 300 is kept.
        String[][] cases = {{"", "56"}, {"abc", "56"}, {"5", "10"}, {"300", "300"}};
        for (String[] c : cases) {
            type(R.id.payedit, c[0]);
            // The size is only applied when an address button is pressed, so each case presses the
            // first one. The typed text is the assert message, so a failure names the case.
            settings.findViewById(R.id.adrbut1).performClick();
            assertEquals(c[0], Integer.parseInt(c[1]), PingMain.Payload_size);
        }
    }

    @Test
    public void backKeySavesLikeBackButton() {
        type(R.id.adredit1, "localhost");
        // A single ACTION_DOWN of the back key is enough to save and finish, the same as the back
        // button.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals("localhost", saved().getString("IP_Info", ""));
    }
}
