// Plain stand-in for the ad SDK's rewarded-video listener; t() is "loaded".
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void t();

    void k();

    void l();

    void v();

    void w();

    void x();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
