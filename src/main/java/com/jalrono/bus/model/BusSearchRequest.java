/*
 * Carries one search: origin, destination and adults are fixed at construction, while leave date,
 * distance and the server's search token can be set later. BusUrls reads it to build the search
 * and redirect URLs, and parses adults from its text there.
 */
package com.jalrono.bus.model;

import java.io.Serializable;
import java.util.Date;

public class BusSearchRequest implements Serializable {

    private String origin;
    private String destination;
    /**
     * Not set by the constructor, so it stays null until setSearchToken is called.
     */
    private String searchToken;
    private String adults;
    private Date leaveDate;
    private int distance;

    public BusSearchRequest(String from, String to, String adults, Date leaving, int distance) {
        this.origin = from;
        this.destination = to;
        this.adults = adults;
        this.leaveDate = leaving;
        this.distance = distance;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getAdults() {
        return adults;
    }

    public Date getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(Date leaveDate) {
        this.leaveDate = leaveDate;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getSearchToken() {
        return searchToken;
    }

    public void setSearchToken(String searchToken) {
        this.searchToken = searchToken;
    }
}
