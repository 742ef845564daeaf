/*
 * Lock screen that counts down to the stored end time. onCreate takes the end time from
 * ApplicationClass's static fields, which LockCountService fills, shows the time left, and starts
 * a daemon Timer. Its ticks are posted to the main thread and refresh the display. Once the end
 * time is reached they cancel the timer, show an interstitial ad if one has loaded, and finish.
 * The Back key press is swallowed, so Back does not close the screen.
 */
package jp.s122107.phonescreentimer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class OnlyCountDownActivity extends Activity {

    FrameLayout c1;
    // タイマーのインスタンス
    Timer timer;
    TimerTask timerTask;
    Handler handler = new Handler();

    TextView textView1, textView2, text3;
    Button button1, button2;

    /**
     * Milliseconds per second.
     */
    private final int CONVERT_MILLITIMES_TO_INT = 1000;
    int countDown;

    // アプリケーション変数
    ApplicationClass applicationclass;

    private long longEndTime;
    public static boolean isForeground;
    private static final String mServiceName = LockCountService.class.getCanonicalName();
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the setup layout; the two buttons are hidden below so its setup controls cannot
        // be used.
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AdmobID.INTERSTITIAL);

        // Loaded up front so the ad may be ready when the countdown ends.
        requestNewInterstitial();

        String now = getResources().getString(R.string.lock);

        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);

        // The IDs are crossed: the countdown goes into R.id.textView2, the view MainActivity uses
        // for the chosen length, and the lock label goes into R.id.textView1.
        textView1 = findViewById(R.id.textView2);
        textView2 = findViewById(R.id.textView1);

        applicationclass = (ApplicationClass)this.getApplication();
        // Read from memory, not preferences; if it is still 0, the first tick counts as past the
        // end and closes the screen.
        longEndTime = applicationclass.longLockEndTime;
        applicationclass.intLockEndTime = (int)(longEndTime / CONVERT_MILLITIMES_TO_INT);

        String timerString = DateUtils.formatElapsedTime(calcLastTime());
        textView1.setText(timerString);
        textView2.setText(now);

        countDown();
    }

    public void countDown(){

        // Daemon timer thread; onDestroy and backActivity cancel it.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //mainThreadの実行を作成する
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //タイマーの処理
                        String timerString = DateUtils.formatElapsedTime(calcLastTime());
                        textView1.setText(timerString);
                        if (compareCurrentTimeLargerThanEndTime()) {
                            backActivity();
                        }
                    }
                });
            }
        }, 1000, 1000);

    }

    private int calcLastTime() {

        // Works in whole seconds: with intLockEndTime 1000 and now 940500 ms, time is 940 and 60
        // is left, shown as 01:00.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        int time = (int) (currentTime / CONVERT_MILLITIMES_TO_INT);

        int diffTime = applicationclass.intLockEndTime - time;
        return diffTime;
    }

    private boolean compareCurrentTimeLargerThanEndTime() {
        Long currentTime = new Long(Calendar.getInstance().getTimeInMillis());
        // Compares in milliseconds, so the screen can end one tick after the seconds display first
        // reads 00:00.
        int result = currentTime.compareTo(this.longEndTime);
        return result >= 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Consumes the Back press; other keys keep the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    //なにもしない
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onUserLeaveHint(){

    }

    @Override
    protected void onDestroy(){
        // A destroyed screen, e.g. on rotation, must not keep its tick running.
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    public void backActivity(){
        // Cancelled first so no later tick calls this again.
        if(timer != null){
            timer.cancel();
        }
        startInterstitial();

    }

    public void startInterstitial(){
        // finish runs right after show() returns, whether or not an ad was shown.
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        finish();

    }

    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

}
