package com.obbedex.services.external.hex;

/**
 * The user's SDK coin for the current order: balance, state (1 enough, 2 not enough, 3 none) and
 * whether the server offers coin payment.
 */
public class SdkCoinState {
    private final int coinBalance;
    private final int state;
    private final boolean available;

    public SdkCoinState(int coinBalance, int state, boolean available) {
        this.coinBalance = coinBalance;
        this.state = state;
        this.available = available;
    }

    public int getCoinBalance() {
        return coinBalance;
    }

    public int getState() {
        return state;
    }

    public boolean isAvailable() {
        return available;
    }
}
