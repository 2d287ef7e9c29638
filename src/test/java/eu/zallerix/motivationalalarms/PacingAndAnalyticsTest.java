/*
 * Robolectric checks of ad pacing and analytics. The first test drives the static
 * AnalyticsActivity.adCount with save taps and follows it through the interstitial cycle, in which
 * a tap shows a loaded ad and resets the count, or requests a new ad when none is loaded. It then
 * checks that the count is written to the activity's preferences and restored by a fresh launch.
 * The second test runs Google Analytics in dry-run mode and reads hits back from the log to
 * confirm that Play and Save each send an event.
 */
package eu.zallerix.motivationalalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PacingAndAnalyticsTest
{
    @Test
    public void everySeventhActionShowsALoadedInterstitialAndTheCountOutlivesTheActivity()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Six saves raise the counter to 6; the seventh shows the ad loaded at launch and drops
        // the counter back to 0.
        tap(activity, R.id.button2, 6);
        assertEquals(6, AnalyticsActivity.adCount);
        tap(activity, R.id.button2, 1);
        assertEquals(0, AnalyticsActivity.adCount);

        // The shown ad is used up: the seventh action after it only requests a new one.
        tap(activity, R.id.button2, 7);
        assertEquals(7, AnalyticsActivity.adCount);
        tap(activity, R.id.button2, 1);
        assertEquals(0, AnalyticsActivity.adCount);

        tap(activity, R.id.button2, 3);
        // The count is read under admob_adcount from getPreferences, the preferences file that
        // belongs to this activity class.
        assertEquals(3, activity.getPreferences(Context.MODE_PRIVATE).getInt("admob_adcount", -1));
        // A new process starts from the class's initial count; the launch restores the saved one.
        AnalyticsActivity.adCount = 0;
        // Launching again reads the saved 3 back into the static field, which was just cleared.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(3, AnalyticsActivity.adCount);
    }

    @Test
    public void playAndSaveSendTheirHitsToTheActivitysTracker() throws Exception
    {
        // The permissions are granted before launch, and dry-run mode keeps the hits local while
        // they still reach the log that hits() reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        // Registers the sounds before launch so that the player created by the Play tap can
        // prepare and later complete.
        Sounds.register();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The same tracker instance is returned on each call, not a new one.
        assertSame(activity.getDefaultTracker(), activity.getDefaultTracker());
        assertEquals("UA-00000000-0", activity.getDefaultTracker().get("&tid"));

        tap(activity, R.id.button1, 1);
        tap(activity, R.id.button2, 1);
        Sounds.playToEnd();

        // This polls up to 500 times at 10 ms, idling the main looper on each try, until both a
        // PLAY and a SAVE event have been logged.
        Sounds.waitFor(() ->
        {
            shadowOf(Looper.getMainLooper()).idle();
            return hits().contains("ec=PLAY") && hits().contains("ec=SAVE");
        });
        String hits = hits();
        // One hit's action carries the raw resource's name and another the sound's title; the test
        // does not tie either one to PLAY or SAVE.
        assertTrue(hits, hits.contains("ea=et__as_bad_as_you_wanna_breath"));
        assertTrue(hits, hits.contains("ea=ET - As bad as you wanna breath"));
    }

    private static String hits()
    {
        // Each hit is logged under the tag GAv4, and joining the log list into one string lets the
        // ec= and ea= parameters be searched together.
        return ShadowLog.getLogsForTag("GAv4").toString();
    }

    private static void tap(MainActivity activity, int id, int times)
    {
        // This always uses page 0 (Sub01).
        Button button = (Button) activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(id);
        for (int i = 0; i < times; i++)
        {
            button.performClick();
        }
    }
}
