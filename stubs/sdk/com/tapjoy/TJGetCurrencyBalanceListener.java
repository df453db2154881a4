/*
 * Stand-in for the Tapjoy SDK's currency balance listener (see Tapjoy.java).
 */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
