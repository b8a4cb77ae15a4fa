/*
 * Holds app-wide state shared by the activities: the media lists that ExpandableRadioList picks by
 * type, a song cache it clears when a song is chosen, the player service with play flags, and an
 * interstitial ad. onCreate creates the ad, loads a first request and adds a listener that loads a
 * new one each time an ad is closed, so one is ready for the next show.
 */
package com.velrevia.mynepal1;

import android.app.Application;

import com.velrevia.mynepal1.media.mediaplayer.MediaPlayerService;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class MyNepalApplication extends Application {

    public String playingType;

    InterstitialAd interstitialAd;
    public boolean radioPlaying;

    public boolean radioPaused;

    public MediaPlayerService playerService;
    public List<MediaItem> radioStations;

    public void onStationSelected(MediaItem item) {

    }

    public List<MediaItem> audioItems;
    public List<MediaItem> hindiRadioItems;
    public List<MediaItem> songItems;
    public List<MediaItem> cachedSongs;

    /**
     * Needs interstitialAd already created in onCreate; each call builds a fresh request.
     */
    public void loadAd() {
        com.google.android.gms.ads.AdRequest.Builder builder =   new com.google.android.gms.ads.AdRequest.Builder();
           builder.addTestDevice("YOUR_DEVICE_HASH");
        com.google.android.gms.ads.AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        radioPlaying = false;
        // The outer catch drops any failure while setting up the ad, so the application keeps
        // running without it.
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));

            try {
                loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }


            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (NoClassDefFoundError e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
