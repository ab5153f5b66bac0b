package com.jalrono.lib.components.promotion.ads.a;

import com.jalrono.lib.utils.entity.Currency;

/**
 *
 * Implementation for bus offer object
 */
public final class BusOffer extends Offer
{
    /**
     * Station names are read from the "originStationName" and "destinationStationName" keys.
     */
    private String originStation;

    private String destinationStation;

    private String tourOperator;

    /**
     * The loader reads this from a string field with Integer.parseInt. A missing or non-numeric
     * duration makes the loader drop the whole bus offer rather than store 0.
     */
    private int duration;

    /**
     * Price and currency are set separately, so a price is only meaningful together with the
     * currency parsed from the same entry.
     */
    private double price;

    private Currency currency;

    private String deepLink;

    /**
     * Gets the origin station name
     *
     * @return
     */
    public String getOriginStation()
    {
        return originStation;
    }

    /**
     * Sets the origin station name
     *
     * @param originStation
     */
    public void setOriginStation(String originStation)
    {
        this.originStation = originStation;
    }

    /**
     * Gets the destination station name
     *
     * @return
     */
    public String getDestinationStation()
    {
        return destinationStation;
    }

    /**
     * Sets the destination station name
     *
     * @param destinationStation
     */
    public void setDestinationStation(String destinationStation)
    {
        this.destinationStation = destinationStation;
    }

    /**
     * Sets the tour operator
     *
     * @param tourOperator
     */
    public void setTourOperator(String tourOperator)
    {
        this.tourOperator = tourOperator;
    }

    /**
     * Gets the duration
     *
     * @return
     */
    public int getDuration()
    {
        return duration;
    }

    /**
     * Sets the duration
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
