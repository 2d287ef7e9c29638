package eu.zallerix.motivationalalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import layout.Sub01;
import layout.Sub02;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
    private static final int DURATION_MS = 1000;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void launch() throws Exception
    {
        // Robolectric's MediaPlayer plays only sounds it has been told about.
        for (Field sound : R.raw.class.getFields())
        {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://eu.zallerix.motivationalalarms/" + sound.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        }
        activity = Robolectric.setupActivity(MainActivity.class);
        pager = (ViewPager) activity.findViewById(R.id.pager);
    }

    @Test
    public void playTurnsTheButtonToPlayingUntilTheSoundEnds() throws Exception
    {
        swipeTo(1);
        Button play = button(1, R.id.button1);

        play.performClick();
        assertEquals("Playing", play.getText().toString());
        assertFalse(play.isEnabled());
        assertEquals(Color.BLACK, play.getCurrentTextColor());
        waitFor(() -> Sub02.isAudioPlaying);

        // A tap on the playing button is ignored: it does not ask the sound to stop.
        play.performClick();
        assertFalse(Sub02.wantsToChangeAudio);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 1));
        assertEquals("Play", play.getText().toString());
        assertTrue(play.isEnabled());
        assertEquals(Color.WHITE, play.getCurrentTextColor());
        assertFalse(Sub02.isAudioPlaying);
    }

    @Test
    public void anotherPlayTapOrASwipeStopsTheSound() throws Exception
    {
        Button first = button(0, R.id.button1);
        Button second = button(0, R.id.button3);

        first.performClick();
        waitFor(() -> Sub01.isAudioPlaying);
        second.performClick();
        waitFor(() -> !Sub01.isAudioPlaying);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", first.getText().toString());
        assertTrue(first.isEnabled());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        assertEquals("Play", second.getText().toString());

        second.performClick();
        waitFor(() -> Sub01.isAudioPlaying);
        assertEquals("Playing", second.getText().toString());
        swipeTo(1);
        waitFor(() -> !Sub01.isAudioPlaying);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", second.getText().toString());
    }

    private Button button(int page, int id)
    {
        return (Button) activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(id);
    }

    private void swipeTo(int page)
    {
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
