/*
 * Robolectric checks of how the Play buttons follow playback. While a sound plays, its button
 * reads Playing, is disabled and has black text, and it returns to Play, enabled and white once
 * the sound ends or is stopped. Playback runs on its own thread and reports through static flags
 * on Sub01 and Sub02, so the tests poll those flags and idle the main looper before checking the
 * buttons. With Sub01's first sound playing, a tap on another Play button only stops it, and a
 * swipe to the other page stops it too.
 */
package eu.zallerix.motivationalalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import layout.Sub01;
import layout.Sub02;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void launch() throws Exception
    {
        // Runs before each launch, so every player the pages create has the 1000 ms duration and
        // Sounds.last tracks it.
        Sounds.register();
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
        // isAudioPlaying is set from the playback thread, so it is polled rather than read once.
        Sounds.waitFor(() -> Sub02.isAudioPlaying);

        // A tap on the playing button is ignored: it does not ask the sound to stop.
        play.performClick();
        // The button is disabled while it plays, so the tap never reaches the code that would
        // raise this flag.
        assertFalse(Sub02.wantsToChangeAudio);

        // Advances the main looper past the 1000 ms duration so the completion listener fires and
        // resets the button.
        Sounds.playToEnd();
        assertEquals("Play", play.getText().toString());
        assertTrue(play.isEnabled());
        assertEquals(Color.WHITE, play.getCurrentTextColor());
        assertFalse(Sub02.isAudioPlaying);
        // END is the MediaPlayer state after release(), so the finished player has been released.
        assertEquals(ShadowMediaPlayer.State.END, Sounds.last.getState());
    }

    @Test
    public void anotherPlayTapOrASwipeStopsTheSound() throws Exception
    {
        Button first = button(0, R.id.button1);
        Button second = button(0, R.id.button3);

        first.performClick();
        Sounds.waitFor(() -> Sub01.isAudioPlaying);
        // While button1's sound plays, this tap on button3 only stops it; afterwards both buttons
        // read Play.
        second.performClick();
        Sounds.waitFor(() -> !Sub01.isAudioPlaying);
        // The flag drops on the playback thread, and idling lets the button updates queued on the
        // main looper run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", first.getText().toString());
        assertTrue(first.isEnabled());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        assertEquals("Play", second.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, Sounds.last.getState());

        // With nothing playing now, the same tap starts button3's sound.
        second.performClick();
        Sounds.waitFor(() -> Sub01.isAudioPlaying);
        assertEquals("Playing", second.getText().toString());
        // Leaving the page also stops the sound that is playing.
        swipeTo(1);
        Sounds.waitFor(() -> !Sub01.isAudioPlaying);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", second.getText().toString());
    }

    private Button button(int page, int id)
    {
        // The page index follows the order the pager added the fragments: 0 is Sub01 and 1 is
        // Sub02.
        return (Button) activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(id);
    }

    private void swipeTo(int page)
    {
        // Idling runs the work the page change posts to the main looper, including anything that
        // stops playback.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
