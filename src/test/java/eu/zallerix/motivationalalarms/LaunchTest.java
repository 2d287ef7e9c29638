/*
 * Robolectric checks of the first screen and of how the pages attach. One test launches
 * MainActivity and confirms that the pager opens at page 0, that Sub01 and Sub02 both exist with a
 * Play button and a filled ad banner, and that page 1 can be selected. The other test adds each
 * page to a host that lacks its listener and expects a failure.
 */
package eu.zallerix.motivationalalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import layout.Sub01;
import layout.Sub02;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void opensOnSpeechesWithMusicOneSwipeAway()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());

        // The pager keeps one page on each side of the current one, so both pages are created at
        // launch and listed in the order they were added: index 0 is Sub01 and index 1 is Sub02.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof Sub01);
        assertTrue(pages.get(1) instanceof Sub02);
        for (Fragment page : pages)
        {
            // Both pages use the id button1, so each lookup is scoped to that page's own view to
            // reach its own button.
            assertEquals("Play", ((Button) page.getView().findViewById(R.id.button1)).getText().toString());
            // The stand-in banner shows its placeholder once it is given an ad request.
            assertTrue(((ViewGroup) page.getView().findViewById(R.id.adView1)).getChildCount() > 0);
        }

        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pagesRefuseAHostWithoutTheirListener()
    {
        for (Fragment page : new Fragment[] {new Sub01(), new Sub02()})
        {
            // Each fragment gets its own freshly set-up host, and a plain AppCompatActivity
            // implements neither listener interface.
            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
            try
            {
                // commitNow attaches the fragment synchronously, so its exception surfaces inside
                // this try block rather than later on the looper.
                host.get().getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
                fail("attached to a host without its listener");
            }
            catch (RuntimeException expected)
            {
                // This matches on the message text, so rewording the fragments' exception breaks
                // the test.
                assertTrue(expected.getMessage().contains("must implement OnFragmentInteractionListener"));
            }
        }
    }
}
