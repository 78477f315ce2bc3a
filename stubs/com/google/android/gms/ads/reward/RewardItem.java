// Plain stand-in for the ad SDK's reward.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
