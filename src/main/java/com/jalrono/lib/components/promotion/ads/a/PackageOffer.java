package com.jalrono.lib.components.promotion.ads.a;

import com.jalrono.lib.utils.entity.Currency;

/**
 *
 * Implement for the package offer
 */
public final class PackageOffer extends Offer
{
    /**
     * Packages carry only a destination and have no origin.
     */
    private String destinationStation;

    /**
     * Nights and days are read as two independent integers. Nothing here ties them together, so 3
     * nights with 4 days is stored exactly as received.
     */
    private int nights;

    private int days;

    private double price;

    private Currency currency;

    private String deepLink;

    /**
     * Gets the destination station
     *
     * @return
     */
    public String getDestinationStation()
    {
        return destinationStation;
    }

    /**
     * Sets the destination station
     *
     * @param destinationStation
     */
    public void setDestinationStation(String destinationStation)
    {
        this.destinationStation = destinationStation;
    }

    /**
     * Gets the nights
     *
     * @return
     */
    public int getNights()
    {
        return nights;
    }

    /**
     * Sets the nights
     *
     * @param nights
     */
    public void setNights(int nights)
    {
        this.nights = nights;
    }

    /**
     * Gets the days
     *
     * @return
     */
    public int getDays()
    {
        return days;
    }

    /**
     * Sets the days
     *
     * @param days
     */
    public void setDays(int days)
    {
        this.days = days;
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
