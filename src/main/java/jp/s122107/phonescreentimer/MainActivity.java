/*
 * Setup screen where the user picks a lock length in minutes and starts the lock. button1 opens a
 * numeric dialog whose text setSettingTime checks and converts to seconds, and accepted input
 * enables button2. button2 shows a confirmation whose Yes button computes the end time, saves it
 * and the started flag through ApplicationClass, starts LockCountService and closes this screen.
 * It also loads a banner ad, pins portrait orientation when opened in portrait, and swallows the
 * Menu key.
 */
package jp.s122107.phonescreentimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity{

    Handler handler = new Handler();

    // タイマーのインスタンス
    Timer timer;
    TimerTask timerTask;

    /**
     * Holds the last parsed minutes, stored even when the range check then rejects the value.
     */
    int settingTime;
    /**
     * Lock length in seconds; it is updated only by accepted input and read when the lock is
     * confirmed.
     */
    int settingSeconds;

    // ロック中の残り時間
    int countDownTime;

    TextView textView1;
    TextView textView2;
    Button button1;
    Button button2;
    AlertDialog.Builder alrtDlg;

    ApplicationClass applicationclass;

    private String MobileID = AdmobID.BANNER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Initialises the ads SDK with the app ID before the banner request below.
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        setContentView(R.layout.activity_main);

        // 広告の読み込み
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new PlaceholderFragment())
                .commit();
        applicationclass = (ApplicationClass)this.getApplication();
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        // Stays disabled until setSettingTime accepts a value, so the lock cannot be confirmed
        // while settingSeconds is still 0.
        button2.setEnabled(false);

        // 縦画面固定
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.message2);
                final String set = getResources().getString(R.string.set_button);
                String cancel = getResources().getString(R.string.cancel_button);
                String opt1 = getResources().getString(R.string.setting_button);
                String opt2 = getResources().getString(R.string.option_button);
                final EditText editView = new EditText(MainActivity.this);
                // Number input allows digits only, so no minus sign; empty text or a value beyond
                // int range still fails parsing in setSettingTime.
                editView.setInputType(InputType.TYPE_CLASS_NUMBER);

                new AlertDialog.Builder(MainActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(title)
                        .setView(editView)
                        .setPositiveButton(set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yesがクリックされた時の処理
                                setSettingTime(editView.getText().toString());
                            }
                        })
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Noがクリックされた時の処理
                            }
                        })
                        .show();
            }
        });

        String warning = getResources().getString(R.string.warning);
        String warning_string = getResources().getString(R.string.warning_message);
        String yes = getResources().getString(R.string.yes);
        String cancel = getResources().getString(R.string.cancel_button);

        // Built once and reused each time button2 is pressed.
        alrtDlg = new AlertDialog.Builder(MainActivity.this);
        alrtDlg.setTitle(warning);
        alrtDlg.setMessage(warning_string);
        alrtDlg.setPositiveButton(yes,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long endTime;
                // The end is counted from the moment Yes is pressed, not from when the time was
                // entered.
                endTime = calcEndTime(settingSeconds);

                // Both values must be saved before startService, because LockCountService reads
                // them as soon as it starts.
                applicationclass.setEndTime(endTime);
                applicationclass.setIsStartCountDown();

                Intent intent = new Intent(MainActivity.this, LockCountService.class);
                startService(intent);

                // The service opens the lock screen itself, so this screen just closes.
                finish();

            }
        });
        alrtDlg.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alrtDlg.show();
            }
        });
    }

    /**
     * Adds the seconds to the current time, e.g. 600 seconds at now T ms gives T + 600000.
     */
    public long calcEndTime(int seconds){
        Calendar now = Calendar.getInstance();

        now.add(Calendar.SECOND, seconds);
        long endTime = now.getTimeInMillis();
        return endTime;
    }

    public void setSettingTime(String num) {

        final String over_integer_limit = getResources().getString(R.string.integer);
        final String set_zero = getResources().getString(R.string.set_zero);
        final String maximum = getResources().getString(R.string.maximum);

        // A parse failure shows the integer-limit message and leaves settingSeconds unchanged.
        try {
            this.settingTime = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            Toast.makeText(this, over_integer_limit, Toast.LENGTH_LONG).show();
            return;
        }
        // The accepted range is 1 to 720 minutes; 0 shows the set_zero message and 721 shows the
        // maximum message.
        if (settingTime <= 0) {
            Toast.makeText(this, set_zero, Toast.LENGTH_LONG).show();
        } else if (720 < this.settingTime) {
            Toast.makeText(this, maximum, Toast.LENGTH_LONG).show();
        } else {
            button2.setEnabled(true);
            // Input is minutes, so 90 becomes 5400 seconds and shows as 1:30:00; the maximum of
            // 720 shows as 12:00:00.
            String timeString = DateUtils.formatElapsedTime(settingTime * 60); // 何分と区切る。 109 -> 1:49
            textView2.setText(timeString);
            settingSeconds = settingTime * 60;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Only the press of the Menu key is consumed; its release and all other keys go to the
        // default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_MENU:
                    // メニューつぶす
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them after
         * state restore.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }
}
