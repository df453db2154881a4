/*
 * Declares one callback that receives a flag whenever visibility turns on or off.
 */
package jp.co.welrenix.battlecats;

/**
 * 表示状態の変化を受け取るためのインターフェースです
 */
public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
