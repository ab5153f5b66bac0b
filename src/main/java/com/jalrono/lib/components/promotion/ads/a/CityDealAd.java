package com.jalrono.lib.components.promotion.ads.a;

/**
 *
 * An implement for the city deal ad
 */
public final class CityDealAd extends Offer
{
    /**
     * Origin and destination are city names, read from the "originCity" and "destinationCity" keys
     * of the deal's "data" object.
     */
    private String originCity;

    private String destinationCity;

    /**
     * Boxed Integer, so an unset average price stays null instead of becoming 0.
     */
    private Integer avgPrice;

    /**
     * Read from the "link" key; the deep link and app install link come from the separate
     * "deeplink" and "appinstalllink" keys.
     */
    private String link;

    private String deepLink;

    private String appInstallLink;

    /**
     * Gets the origin cty
     *
     * @return the origin city
     */
    public String getOriginCity()
    {
        return originCity;
    }

    /**
     * Sets the origin city
     *
     * @param originCity
     */
    public void setOriginCity(String originCity)
    {
        this.originCity = originCity;
    }

    /**
     * Gets the destination city
     *
     * @return
     */
    public String getDestinationCity()
    {
        return destinationCity;
    }

    /**
     * Sets the destination city
     *
     * @param destinationCity
     */
    public void setDestinationCity(String destinationCity)
    {
        this.destinationCity = destinationCity;
    }

    /**
     * Gets the average price
     *
     * @return
     */
    public Integer getAvgPrice()
    {
        return avgPrice;
    }

    /**
     * Sets the average price
     *
     * @param avgPrice
     */
    public void setAvgPrice(Integer avgPrice)
    {
        this.avgPrice = avgPrice;
    }

    public String getLink()
    {
        return link;
    }

    /**
     * Set the web link to display
     *
     * @param link url
     */
    public void setLink(String link)
    {
        this.link = link;
    }

    /**
     * Returns the value read from the lower-case "deeplink" key, not the "appDeepLink" key used by
     * the cross-sell offers.
     */
    @Override
    public String getDeepLink()
    {
        return deepLink;
    }

    public void setDeepLink(String deepLink)
    {
        this.deepLink = deepLink;
    }

    public String getAppInstallLink()
    {
        return appInstallLink;
    }

    public void setAppInstallLink(String appInstallLink)
    {
        this.appInstallLink = appInstallLink;
    }
}
