/*
 * Builds the launcher screen: a ViewPager with a fixed count of two pages, Sub01 at position 0 and
 * Sub02 at position 1, then calls the inherited interstitial setup. The activity implements both
 * pages' listener interfaces, which the pages require of their host, and accepts their callbacks
 * without acting on them.
 */
package eu.zallerix.motivationalalarms;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import layout.Sub01;
import layout.Sub02;

/**
 * Launcher activity: the speeches page (Sub01) and, one swipe away, the music page (Sub02).
 */
public class MainActivity extends AnalyticsActivity
        implements Sub01.OnFragmentInteractionListener, Sub02.OnFragmentInteractionListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // Any position other than 0 gets a Sub02; with a count of 2 that can only be
                // position 1.
                return position == 0 ? new Sub01() : new Sub02();
            }

            @Override
            public int getCount()
            {
                return 2;
            }
        });

        Interstitial_CreateAndLoad();
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {
    }
}
