package com.jalrono.lib.utils.entity;

/**
 * A currency and its rate against the common base of the rates list (INR at 1.0).
 */
public class Currency {

    private String code;
    private String symbol;
    private double rate;

    public Currency(String code, String symbol, double rate) {
        this.code = code;
        this.symbol = symbol;
        this.rate = rate;
    }

    public double getRate() {
        return rate;
    }
}
