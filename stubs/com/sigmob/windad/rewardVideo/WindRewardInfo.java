package com.sigmob.windad.rewardVideo;

/** Stand-in for the Sigmob SDK's reward info: a stand-in show always earns the reward. */
public class WindRewardInfo {

    public boolean isReward() {
        return true;
    }
}
