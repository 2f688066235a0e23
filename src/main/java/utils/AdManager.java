/*
 * Keeps one interstitial ad shared across the app, loads it, and shows it only once loading has
 * finished. createAd, called directly or through the constructor, must run before showAd, because
 * showAd reads the static ad that createAd sets. Closing an ad starts loading the next one with
 * the same request.
 */
package utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.player.app.R;

public class AdManager {

   static String LOG = "AdManager";
   /**
    * Static, so every AdManager instance shares it, and each createAd call replaces it.
    */
   static InterstitialAd interstitialAd;

   public AdManager(Context context){
      createAd(context);
   }

   public static void createAd(final Context context){
      interstitialAd = new InterstitialAd(context);
      interstitialAd.setAdUnitId(context.getString(R.string.ad_interstitial_ads_id));

      // Final so the close callback can reuse this same request when reloading.
      final AdRequest adRequest =  new AdRequest.Builder().build();

      interstitialAd.loadAd(adRequest);
      interstitialAd.setAdListener(new AdListener(){
         @Override
         public void onAdLoaded() {
            super.onAdLoaded();
            Log.d(LOG,"onAdLoaded");
         }

         @Override
         public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d(LOG,"onAdFailedToLoad");
         }

         @Override
         public void onAdOpened() {
            super.onAdOpened();
            Log.d(LOG,"onAdOpened");
         }

         @Override
         public void onAdClosed() {
            super.onAdClosed();
            Log.d(LOG,"CLOSE ADS");
            // Preload the next ad once the current one is dismissed
            interstitialAd.loadAd(adRequest);
         }
      });
   }

   public static void showAd(Context context){
      // If no ad has loaded yet, the call does nothing and the ad is skipped, not waited for.
      if(interstitialAd.isLoaded()){
         interstitialAd.show();
      }

   }

}
