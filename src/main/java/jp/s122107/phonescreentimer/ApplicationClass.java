/*
 * Keeps the lock state shared by the setup screen, the service and the lock screen. That state is
 * an end time in epoch milliseconds and a started flag, each saved in its own private
 * SharedPreferences file, plus static in-memory copies of the end time. Every accessor reopens its
 * file and saves with apply(), which writes to disk in the background while the in-memory value is
 * readable at once.
 */
package jp.s122107.phonescreentimer;

import android.app.Application;
import android.content.SharedPreferences;

public class ApplicationClass extends Application{

    public static int COUNT_TIME_SUM;
    @Deprecated
    public static int LOCK_TIME_SUM;
    /**
     * Static, so the instance-style writes below change the one value that every class reads.
     */
    public static long longLockEndTime;
    /**
     * The same end time cut to whole seconds, e.g. 90500 ms gives 90.
     */
    public static int intLockEndTime;
    public SharedPreferences sharedpreferences;

    @Deprecated
    public void setLockCountTime(Integer countTime){

        this.sharedpreferences = this.getSharedPreferences("KEY",this.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        this.LOCK_TIME_SUM = countTime;
        editor.putInt("KEY",LOCK_TIME_SUM);
        editor.apply();
    }

    public void setEndTime(long endTime){

        this.sharedpreferences = this.getSharedPreferences("KEY",this.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        this.longLockEndTime = endTime;
        editor.putLong("KEY",longLockEndTime);
        editor.apply();
    }

    @Deprecated
    public int getLockCountTime(){

        this.sharedpreferences = this.getSharedPreferences("KEY",this.MODE_PRIVATE);
        int time = sharedpreferences.getInt("KEY",0);
        return time;
    }

    public long getLockEndTime(){
        this.sharedpreferences = this.getSharedPreferences("KEY",this.MODE_PRIVATE);
        // Yields 0 if no end time was ever saved.
        long endTime = this.sharedpreferences.getLong("KEY",0);
        return endTime;
    }

    public void setIsStartCountDown(){

        this.sharedpreferences = this.getSharedPreferences("BOOL",this.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putBoolean("BOOL", true);
        editor.apply();
    }

    public boolean getIsStartCountDown(){
        this.sharedpreferences = this.getSharedPreferences("BOOL",this.MODE_PRIVATE);
        // Defaults to false when the flag was never written, so a fresh install counts as not
        // locked.
        return this.sharedpreferences.getBoolean("BOOL",false);
    }

    public void saveIsStopCountDown(){

        this.sharedpreferences = this.getSharedPreferences("BOOL",this.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putBoolean("BOOL",false);
        editor.apply();
    }
}
