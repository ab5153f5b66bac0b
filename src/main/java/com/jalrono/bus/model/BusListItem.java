/*
 * Holds one bus in the search results: departure and arrival times, operator, type flags, fare,
 * ticket type, pickup points and the provider offering it. getProviderId, getProviderName and
 * getProviderUrl read the provider, so setProvider must have been called before them. isIsca
 * treats a missing provider as false. Items order by fare, so sorting a list of them puts the
 * cheapest first.
 */
package com.jalrono.bus.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BusListItem implements Serializable, Comparable<BusListItem> {

    private String uniqueBusId;
    /**
     * Defaults to "0", and ticketType to 0; both go into the redirect URL as they stand if never
     * set.
     */
    private String busId = "0";
    protected Date departureTime;
    protected Date arrivalTime;
    private String busOperator;
    private String busType;
    private int fare;
    private int ticketType = 0;
    private Provider provider;
    private List<PickupPoint> pickupPoints;
    private boolean isVolvo;
    private boolean isAC;
    /**
     * Boxed so it can stay null. getBusTypesAsString unboxes it, so it must be set before that
     * call.
     */
    private Boolean isSleeper;
    private long duration;
    private int noOfProviders = 0;
    private int offset = 0;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public boolean isIsca() {
        return provider == null ? false : provider.isIsca();
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(Date date) {
        departureTime = date;
    }

    public String getUniqueBusId() {
        return uniqueBusId;
    }

    public void setUniqueBusId(String uniqueBusId) {
        this.uniqueBusId = uniqueBusId;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date date) {
        arrivalTime = date;
    }

    public String getBusOperator() {
        return busOperator;
    }

    public void setBusOperator(String busOperator) {
        this.busOperator = busOperator;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public int getTicketType() {
        return ticketType;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public int getFare() {
        return fare;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    public int getProviderId() {
        // Integer.parseInt throws NumberFormatException when the provider id is not a whole
        // number.
        return Integer.parseInt(provider.getId());
    }

    public String getProviderName() {
        return provider.getName();
    }

    public List<PickupPoint> getPickupPoints() {
        return pickupPoints;
    }

    public void setPickupPoints(List<PickupPoint> pickupPoints) {
        this.pickupPoints = pickupPoints;
    }

    public boolean isVolvo() {
        return isVolvo;
    }

    public void setVolvo(boolean isVolvo) {
        this.isVolvo = isVolvo;
    }

    public boolean isAC() {
        return isAC;
    }

    public void setAC(boolean isAC) {
        this.isAC = isAC;
    }

    public Boolean getIsSleeper() {
        return isSleeper;
    }

    public void setIsSleeper(Boolean isSleeper) {
        this.isSleeper = isSleeper;
    }

    public String getProviderUrl() {
        return provider.getShortUrl();
    }

    /**
     * AC and Volvo without sleeper gives "AC,Volvo", all three gives "AC,Volvo,Sleeper", and none
     * gives "".
     */
    public String getBusTypesAsString() {
        String typeStr = "";
        if (isAC()) {
            typeStr = "" + "AC,";
        }
        if (isVolvo()) {
            typeStr = typeStr + "Volvo,";
        }
        if (getIsSleeper()) {
            typeStr = typeStr + "Sleeper";
        }
        // Only the trailing comma left when Sleeper is false is removed.
        typeStr = typeStr.endsWith(",") ? typeStr.substring(0, typeStr.lastIndexOf(",")) : typeStr;
        return typeStr;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int compareTo(BusListItem another) {
        // Compares fare only, so two different buses with equal fares compare as 0 and a sorted
        // set would keep just one of them.
        return Integer.valueOf(this.fare).compareTo(Integer.valueOf(another.fare));
    }

    public int getNoOfProviders() {
        return noOfProviders;
    }

    public void setNoOfProviders(int noOfProviders) {
        this.noOfProviders = noOfProviders;
    }
}
