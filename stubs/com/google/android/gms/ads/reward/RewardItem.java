// Stand-in for the ad SDK's reward (no ad service here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
