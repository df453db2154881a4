/*
 * Stand-in for the Tapjoy SDK's placement video listener (see Tapjoy.java).
 */
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String error);

    void onVideoComplete(TJPlacement placement);
}
