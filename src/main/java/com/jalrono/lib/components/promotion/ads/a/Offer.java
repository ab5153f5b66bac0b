package com.jalrono.lib.components.promotion.ads.a;

/**
 *
 * Abstract class for offer
 */
public abstract class Offer
{
    /**
     * This is the only field that equality and hashing look at. The loader stores it upper-cased,
     * for example "BUS", or "BLABLA" for city deals.
     */
    private String type;

    /**
     * Gets the type
     *
     * @return Type
     */
    public String getType()
    {
        return type;
    }

    /**
     * Sets the type
     *
     * @param type The new type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Gets the deep link
     *
     * @return Deep link
     */
    public abstract String getDeepLink();

    /**
     * Offers of the same class are equal when their types are equal
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Requires the exact same class, so a bus offer never equals a flight offer even when
        // their types match.
        if (o == null || getClass() != o.getClass())
            return false;

        Offer that = (Offer) o;

        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;

        return true;
    }

    /**
     * Gets the hash code
     *
     * @return
     */
    @Override
    public int hashCode()
    {
        // A null type hashes to 0, which agrees with equals treating two null types as equal.
        return type != null ? type.hashCode() : 0;
    }
}
