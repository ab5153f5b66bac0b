package com.jalrono.lib.components.promotion.ads.a;

import com.jalrono.lib.utils.entity.Currency;

/**
 *
 * An implement for the flight offer
 */
public final class FlightOffer extends Offer
{
    /**
     * Airport or city codes rather than names, read from the "originCode" and "destinationCode"
     * keys.
     */
    private String originCode;

    private String destinationCode;

    /**
     * The loader reads this from a string with Integer.parseInt. A missing or non-numeric value
     * drops the whole flight offer.
     */
    private int duration;

    private double price;

    private Currency currency;

    private String deepLink;

    /**
     * Gets the origin city code
     *
     * @return the origin city code
     */
    public String getOriginCode()
    {
        return originCode;
    }

    /**
     * Sets the origin city code
     *
     * @param originCode
     */
    public void setOriginCode(String originCode)
    {
        this.originCode = originCode;
    }

    /**
     * Gets the destination city code
     *
     * @return
     */
    public String getDestinationCode()
    {
        return destinationCode;
    }

    /**
     * Sets the destination city code
     *
     * @param destinationCode
     */
    public void setDestinationCode(String destinationCode)
    {
        this.destinationCode = destinationCode;
    }

    /**
     * Gets the flight duration
     *
     * @return
     */
    public int getDuration()
    {
        return duration;
    }

    /**
     * Sets the flight duration
     *
     * @param duration
     */
    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * Gets the price
     *
     * @return
     */
    public double getPrice()
    {
        return price;
    }

    /**
     * Sets the price
     *
     * @param price
     */
    public void setPrice(double price)
    {
        this.price = price;
    }

    /**
     * Sets the currency
     *
     * @param currency
     */
    public void setCurrency(Currency currency)
    {
        this.currency = currency;
    }

    /**
     * Sets the deep link
     *
     * @param deepLink
     */
    public void setDeepLink(String deepLink)
    {
        this.deepLink = deepLink;
    }

    /**
     * Gets the deep link
     *
     * @return
     */
    @Override
    public String getDeepLink()
    {
        return deepLink;
    }
}
