/*
 * Stand-in for the Tapjoy SDK's placement (see Tapjoy.java): with the service offline, a request
 * fails through the placement's listener and no content is ever available, ready or shown.
 */
package com.tapjoy;

public class TJPlacement {
    /**
     * The error a request gets while the service is offline.
     */
    static final int NOT_CONNECTED = -1;

    private final String name;
    private final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
    }

    public void requestContent() {
        listener.onRequestFailure(this, new TJError(NOT_CONNECTED, Tapjoy.OFFLINE));
    }

    public boolean isContentAvailable() {
        return false;
    }

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {
    }
}
