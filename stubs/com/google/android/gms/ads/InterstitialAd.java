// Stand-in for the AdMob SDK's interstitial: there is no ad network, so loadAd serves a blank ad
// at once and show() uses it up. It has only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private boolean loaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest request)
    {
        loaded = true;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean isLoading()
    {
        return false;
    }

    public void show()
    {
        loaded = false;
    }
}
