/*
 * Holds the AdMob ad unit IDs for the banner and interstitial ads.
 */
package jp.s122107.phonescreentimer;

public class AdmobID {
    public static final String  BANNER_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String  INTERSTITIAL = "ca-app-pub-0000000000000000/0000000002";
}
