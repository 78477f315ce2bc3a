// Plain stand-in for the ad SDK's rewarded video: a load fills at once and tells its listener on the main
// thread; show() grants the reward once.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::t);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Grants the reward at once; the SDK first plays the video and also reports it opened, started
     * and closed.
     */
    public void show() {
        loaded = false;
        Log.i("Ads", "rewarded video shown");
        if (listener != null) {
            listener.onRewarded(new RewardItem());
        }
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
