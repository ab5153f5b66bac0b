/*
 * Holds one cab cross-sell offer as PromotionLoader fills it from a JSON entry of type CAB.
 * Equality and hashing come from Offer, so two cab offers with the same type string are equal
 * whatever their stations, price or link.
 */
package com.jalrono.lib.components.promotion.ads.a;

import com.jalrono.lib.utils.entity.Currency;

/**
 * Implementation for cab offer object
 */
public final class CabOffer extends Offer
{
    private String originStation;

    private String destinationStation;

    private double price;

    /**
     * Write-only in this class, since no getter exposes the currency.
     */
    private Currency currency;

    /**
     * Read from the JSON as an integer, unlike bus and flight offers, whose duration string goes
     * through Integer.parseInt.
     */
    private int duration;

    private String deepLink;

    public String getOriginStation()
    {
        return originStation;
    }

    public void setOriginStation(String originStation)
    {
        this.originStation = originStation;
    }

    public String getDestinationStation()
    {
        return destinationStation;
    }

    public void setDestinationStation(String destinationStation)
    {
        this.destinationStation = destinationStation;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public void setCurrency(Currency currency)
    {
        this.currency = currency;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setDeepLink(String deepLink)
    {
        this.deepLink = deepLink;
    }

    @Override
    public String getDeepLink()
    {
        return deepLink;
    }
}
