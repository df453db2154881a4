/*
 * Stand-in for the Tapjoy SDK's action request (see Tapjoy.java).
 */
package com.tapjoy;

public interface TJActionRequest {
    void completed();
}
