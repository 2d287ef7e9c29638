/*
 * Base activity that throttles interstitial ads and hands out a single Analytics tracker.
 * Interstitial_CreateAndLoad builds the ad and restores a persisted tap counter. Interstitial_Try
 * then counts each call, shows the ad once the count reaches seven and the ad is loaded, and
 * writes the counter back. getDefaultTracker lazily creates one Tracker per activity instance for
 * callers such as fragments.
 */
package eu.zallerix.motivationalalarms;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Base class for Activities that use Google Analytics
 */
public class AnalyticsActivity extends AppCompatActivity
{

    //================
    //INTERSTITIAL ADs
    //================

    public static int adCount = 0;
    /**
     * The counter must reach this many Interstitial_Try calls before an ad may be shown.
     */
    private static int showAdEvery = 7;
    private InterstitialAd interstitialAd;

    /**
     * Must run before Interstitial_Try, which uses interstitialAd without creating it.
     */
    public void Interstitial_CreateAndLoad()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        // Restores the counter from this activity's private preferences, so the count carries
        // across restarts instead of starting at zero.
        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        adCount = sharedPref.getInt(getString(R.string.admob_adcount), 0);
    }

    public void Interstitial_Try()
    {
        adCount++;
        // Example: with the counter restored as 5, two calls raise it to 7 and show the ad if it
        // is loaded. If it is not loaded, the counter stays at 7 or more and the next call tries
        // again.
        if(adCount >= showAdEvery)
        {
            if(interstitialAd.isLoaded())
            {
                interstitialAd.show();
                adCount = 0;
            }
            else
            {
                // Requests a new ad only when none is in flight, so loads do not overlap.
                if(!interstitialAd.isLoading())
                {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            }
        }

        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Written on every call and saved synchronously with commit, so the next create-and-load
        // restores the latest count.
        editor.putInt(getString(R.string.admob_adcount), adCount);
        editor.commit();
    }



    //================
    //GOOGLE ANALYTICS
    //================


    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this activity.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created once on first use; synchronized keeps two concurrent first calls from building
        // two trackers.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

}
