// Stand-in for the AdMob SDK's AdRequest: AdMob is an ad service that is not rebuilt here. It has
// only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest
{
    private AdRequest()
    {
    }

    public static final class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
