/*
 * Runs the lock in the background. Each start command checks the saved started flag and either
 * stops itself or loads the end time and opens OnlyCountDownActivity. A Timer then posts a check
 * to the main thread once a second. The check reopens OnlyCountDownActivity while this service is
 * listed as running, and stops the service once the clock reaches the end time. Stopping clears
 * the saved flag, so a service the system recreates after START_STICKY stops itself instead of
 * resuming.
 */
package jp.s122107.phonescreentimer;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockCountService extends Service {

    TelephonyManager telephonyManager;
    Handler handler = new Handler();
    /**
     * Becomes the Timer's daemon flag, and is true only when a lock is running.
     */
    boolean bTimer = false;

    Intent intent;
    private long endTime;

    // タイマーのインスタンス
    Timer timer;
    TimerTask timerTask;

    // アプリケーション変数
    ApplicationClass applicationclass;
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
        boolean.class};
    private NotificationManager mNM;
    private Method mStartForeground;
    private Method mStopForeground;
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    boolean isStart;
    private static final String mServiceName = LockCountService.class.getCanonicalName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        checkIsStartOrNot();

        String title = getResources().getString(R.string.notification_title);
        String message1 = getResources().getString(R.string.notification_message1);
        String message2 = getResources().getString(R.string.notification_message2);

        timer = new Timer(bTimer);
        // The first tick comes after one second, then one every second.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The Handler is built with the service on the main thread, so startActivity and
                // stopSelf run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        repeatActivity();
                        if (compareCurrentTimeLargerThanEndTime()) {
                            stopService();
                        }
                    }
                });
            }
        }, 1000,  1000);
        return START_STICKY;
    }

    public void checkIsStartOrNot() {

        applicationclass = (ApplicationClass) this.getApplication();
        if (!applicationclass.getIsStartCountDown()) {
            applicationclass.saveIsStopCountDown();
            bTimer = false;
            stopSelf();
        } else {
            // Reloads the end time from preferences and refreshes both static copies that
            // OnlyCountDownActivity reads in onCreate, so they must be set before it starts.
            endTime = applicationclass.getLockEndTime();
            applicationclass.longLockEndTime = endTime;
            applicationclass.intLockEndTime = (int) (applicationclass.longLockEndTime / 1000);
            intent = new Intent(this, OnlyCountDownActivity.class);
            // Required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            bTimer = true;
        }
    }

    private boolean compareCurrentTimeLargerThanEndTime() {
        Long currentTime = new Long(Calendar.getInstance().getTimeInMillis());
        // True once now is at or past the end, e.g. end 60000 and now 60000 gives true; an endTime
        // that was never loaded stays 0 and counts as past.
        int result = currentTime.compareTo(this.endTime);
        return result >= 0;
    }

    @Deprecated
    public void checkCountDownTimeIsZero(){
        applicationclass = (ApplicationClass)this.getApplication();
        if(applicationclass.LOCK_TIME_SUM < 0 || applicationclass.LOCK_TIME_SUM == 0){

            if(timer != null){
                timer.cancel();
                timer = null;
                applicationclass.saveIsStopCountDown();
                applicationclass.setLockCountTime(0);
                stopSelf();
            }
        }
    }

    private void stopService(){

        // The null check makes later calls do nothing once the timer is cancelled; the flag is
        // cleared before stopSelf so a restart does not resume the lock.
        if (timer != null) {
            timer.cancel();
            timer = null;
            applicationclass.saveIsStopCountDown();
            stopSelf();
        }
    }

    @Deprecated
    public void checkCountDownTimeIsZero(int lockCountTime) {

        applicationclass = (ApplicationClass)this.getApplication();
    }

    public void repeatActivity(){
        // Asks for every running service, with Integer.MAX_VALUE as the limit, and launches the
        // lock screen for each entry matching this class, so leaving the screen is undone within
        // about a second.
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfoList = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfoList) {
            if (mServiceName.equals(serviceInfo.service.getClassName())) {
                Intent intent = new Intent(this, OnlyCountDownActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

}
