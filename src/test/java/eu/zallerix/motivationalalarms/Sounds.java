package eu.zallerix.motivationalalarms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Tells Robolectric's MediaPlayer about the app's raw sounds, which it plays only when told, and
 * follows the last player that the app's playback thread made.
 */
final class Sounds
{
    static final int DURATION_MS = 1000;
    static volatile ShadowMediaPlayer last;

    static void register() throws IllegalAccessException
    {
        for (Field sound : R.raw.class.getFields())
        {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://eu.zallerix.motivationalalarms/" + sound.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        }
        last = null;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> last = shadow);
    }

    /** Lets the last sound end, once its thread has set the completion listener. */
    static void playToEnd() throws InterruptedException
    {
        waitFor(() -> last != null && last.getOnCompletionListener() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 1));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
