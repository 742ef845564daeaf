/*
 * Drives MainActivity through its two buttons and the alert dialogs they open. enterMinutes clicks
 * button1, types into the dialog's text field and clicks a dialog button; answerWarning clicks
 * button2 and answers the warning. Both idle the main looper afterwards so that posted work has
 * run before the checks. The tests then check the shown time, the toasts, the start button, and
 * what a yes to the warning saves on the application and starts. getLatestAlertDialog must be the
 * dialog that was just opened, so each helper reads it straight after its click.
 */
package jp.s122107.phonescreentimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Also the README's start: opens the app as the launcher does and saves target/start.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherOpensSetupScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationClass);
        // The launch intent is resolved from the manifest, as the launcher does. The cast to
        // MainActivity fails if the launcher entry points elsewhere.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MainActivity.PlaceholderFragment);
        // Start stays disabled until valid minutes are set.
        assertTrue(activity.button1.isEnabled());
        assertFalse(activity.button2.isEnabled());
        // The banner is the stub view, a grey box with no ad.
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

        // The NATIVE graphics mode makes this draw real pixels. FileOutputStream throws if the
        // target folder does not exist. The quality of 100 has no effect on lossless PNG.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void settingMinutesShowsTimeAndEnablesStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        enterMinutes(activity, "90", DialogInterface.BUTTON_POSITIVE);
        // 90 minutes gives 1 h and 30 min with 0 s, shown as 1:30:00.
        assertEquals("1:30:00", activity.textView2.getText().toString());
        assertTrue(activity.button2.isEnabled());

        // The negative button drops the typed 5, so the earlier time stays.
        enterMinutes(activity, "5", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1:30:00", activity.textView2.getText().toString());
    }

    @Test
    public void rejectedMinutesShowTheirToastAndLeaveStartAsItWas() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Zero, a value over the maximum and text that does not parse each have their own toast.
        enterMinutes(activity, "0", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.set_zero), ShadowToast.getTextOfLatestToast());
        enterMinutes(activity, "721", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.maximum), ShadowToast.getTextOfLatestToast());
        enterMinutes(activity, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.integer), ShadowToast.getTextOfLatestToast());
        // None of the rejected entries enabled start or replaced the zero time text.
        assertFalse(activity.button2.isEnabled());
        assertEquals(activity.getString(R.string.zero_time), activity.textView2.getText().toString());
    }

    @Test
    public void yesInWarningSavesEndTimeStartsServiceAndCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApplicationClass app = (ApplicationClass) activity.getApplication();
        // The minutes are set directly, skipping the dialog.
        activity.setSettingTime("90");

        // The clock is read on both sides of the click, so the end time must fall within 90 × 60 ×
        // 1000 = 5,400,000 ms of that window.
        long before = System.currentTimeMillis();
        answerWarning(activity, DialogInterface.BUTTON_POSITIVE);
        long after = System.currentTimeMillis();

        long endTime = app.getLockEndTime();
        assertTrue(before + 90 * 60 * 1000 <= endTime && endTime <= after + 90 * 60 * 1000);
        assertTrue(app.getIsStartCountDown());
        assertEquals(LockCountService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelInWarningChangesNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApplicationClass app = (ApplicationClass) activity.getApplication();
        activity.setSettingTime("90");

        answerWarning(activity, DialogInterface.BUTTON_NEGATIVE);

        // A fresh application has an end time of 0, so this shows that nothing was saved.
        assertEquals(0, app.getLockEndTime());
        assertFalse(app.getIsStartCountDown());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setupScreenShowsNoOptionsMenuAndSwallowsMenuKey() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A support library MenuBuilder gives a real menu to pass in. A false result from
        // onCreateOptionsMenu means no options menu is shown.
        Menu menu = new MenuBuilder(activity);
        assertFalse(activity.onCreateOptionsMenu(menu));
        assertFalse(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        // true means the menu key is consumed and does nothing further.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    private static void enterMinutes(MainActivity activity, String minutes, int button) {
        activity.button1.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(minutes);
        // getButton finds the button only because the click above has shown the dialog.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerWarning(MainActivity activity, int button) {
        activity.button2.performClick();
        // The latest dialog is the warning opened by the click above.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
