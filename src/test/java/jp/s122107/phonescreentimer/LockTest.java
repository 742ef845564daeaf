/*
 * Tests for the lock service and the lock screen. Each test sets an end time and the countdown
 * flag on the application, then either starts LockCountService or builds OnlyCountDownActivity.
 * The real timer threads tick on their own, so tickUntil sleeps and drains the main looper until
 * the expected effect shows. Each test cancels the timer it leaves running so that it cannot tick
 * into later tests.
 */
package jp.s122107.phonescreentimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The lock service and the lock screen, whose timers tick each second on their own threads. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    @Test
    public void serviceOpensLockScreenWithSavedEndTimeAndReopensItEachSecond() {
        // Reading the value straight back checks the setter and getter round trip before the
        // service uses it.
        app.setLockCountTime(5);
        assertEquals(5, app.getLockCountTime());
        // The end time is one minute ahead, so the service's ticks find time left and keep
        // reopening the lock screen instead of stopping.
        long endTime = System.currentTimeMillis() + 60 * 1000;
        app.setEndTime(endTime);
        app.setIsStartCountDown();
        // The static field can hold a value from an earlier test, so zeroing it lets the next
        // assertion prove that the service wrote it.
        ApplicationClass.longLockEndTime = 0;

        LockCountService service = startService();
        assertEquals(endTime, ApplicationClass.longLockEndTime);
        // The end time is kept in whole seconds with the fraction dropped, so 65_500 ms gives 65.
        assertEquals((int) (endTime / 1000), ApplicationClass.intLockEndTime);
        assertStartedLockScreen();

        // assertStartedLockScreen has already taken the first launch intent. A new intent
        // therefore comes from a later tick, made after the service is listed as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockCountService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // peek leaves the intent in place, so assertStartedLockScreen can take it next.
        tickUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertStartedLockScreen();
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.timer.cancel();
    }

    @Test
    public void tickAfterEndTimeStopsServiceAndClearsFlag() {
        // An end time of now has passed by the first tick, which should stop the service.
        app.setEndTime(System.currentTimeMillis());
        app.setIsStartCountDown();

        LockCountService service = startService();
        tickUntil(() -> shadowOf(service).isStoppedBySelf());

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(app.getIsStartCountDown());
    }

    @Test
    public void clearFlagStopsServiceWithoutLockScreen() {
        // Neither the end time nor the flag is set here, so the service stops itself at start and
        // opens nothing.
        LockCountService service = startService();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(app.getIsStartCountDown());
        assertNull(shadowOf(app).getNextStartedActivity());
        service.timer.cancel();
    }

    @Test
    public void lockScreenShowsRemainingTimeAndSwallowsBack() {
        // With 90 s to go, the first draw shows 1:30, or 1:29 if a second passes before it.
        app.setEndTime(System.currentTimeMillis() + 90 * 1000);
        OnlyCountDownActivity lock = Robolectric.buildActivity(OnlyCountDownActivity.class).setup().get();

        assertEquals(View.GONE, lock.button1.getVisibility());
        assertEquals(View.GONE, lock.button2.getVisibility());
        assertEquals(app.getString(R.string.lock), text(lock, R.id.textView1));
        String left = text(lock, R.id.textView2);
        // The optional 0 accepts the minutes with or without padding.
        assertTrue(left, left.matches("0?1:(30|29)"));
        // A full back press, down then up, must leave the lock screen open.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());
        lock.timer.cancel();
    }

    @Test
    public void lockScreenClosesOnTickAfterEndTimeAndRotationLeavesNoOldTimer() {
        // The end time is already past, so the first tick closes the screen.
        app.setEndTime(System.currentTimeMillis());
        ActivityController<OnlyCountDownActivity> controller =
                Robolectric.buildActivity(OnlyCountDownActivity.class).setup();
        OnlyCountDownActivity rotated = controller.get();
        // recreate destroys the first instance and builds a new one, as a rotation does.
        OnlyCountDownActivity lock = controller.recreate().get();

        tickUntil(lock::isFinishing);

        assertTrue(lock.isFinishing());
        // The first instance must stay unfinished, which shows that its timer stopped on destroy
        // and did not call finish on it.
        assertFalse(rotated.isFinishing());
    }

    private LockCountService startService() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(LockCountService.class).create().startCommand(0, 1).get();
    }

    private void assertStartedLockScreen() {
        // This takes the intent off the queue, so each call checks a separate launch.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlyCountDownActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen is started from a service, which is not an activity, so it needs a new
        // task.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static String text(OnlyCountDownActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    /** Lets the timer threads tick and runs what they post to the main looper, for 3 s at most. */
    private static void tickUntil(BooleanSupplier done) {
        // 30 rounds of 100 ms give 3 s at most. The loop ends early once done holds. If it never
        // holds, the caller's own assertion fails afterwards.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The timer threads post their work to the main looper, and that work runs only when
            // the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
