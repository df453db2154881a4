/*
 * Stand-in for the IronSource SDK's placement (see IronSource.java). With no inventory, no video
 * is shown or rewarded, so none is ever made.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    private int placementId;
    private String placementName;
    private String rewardName;
    private int rewardAmount;

    public int getPlacementId() {
        return placementId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
