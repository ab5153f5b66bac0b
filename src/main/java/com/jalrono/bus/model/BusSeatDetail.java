/*
 * Describes one seat on a seat map: seat number, grid row and column, deck, fare, vertical berth
 * flag and status, with setters that turn server codes into enums. "sleeper" in any case gives
 * SLEEPER and anything else CHAIR. "A" gives AVAILABLE and anything else BOOKED. For gender and
 * reservedFor, "F" gives FEMALE, any other non-empty text MALE, and empty text null.
 */
package com.jalrono.bus.model;

import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;

public class BusSeatDetail implements Serializable {

    private String seatNumber;
    private int column;
    private int row;
    private SeatType seatType;
    private Availability seatStatus;
    private Gender reservedFor;
    private Double seatFare;
    private String verticalBerth;
    private String seatDeck;
    private Gender gender;

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public SeatType getSeatType() {
        return seatType;
    }

    /**
     * Needs a non-null argument, because equalsIgnoreCase is called on it.
     */
    public void setSeatType(String seatType) {
        if (seatType.equalsIgnoreCase("sleeper")) {
            this.seatType = SeatType.SLEEPER;
        } else {
            this.seatType = SeatType.CHAIR;
        }
    }

    public Availability getSeatStatus() {
        return seatStatus;
    }

    public void setSeatStatus(String seatStatus) {
        if (seatStatus.equalsIgnoreCase("A")) {
            this.seatStatus = Availability.AVAILABLE;
        } else {
            this.seatStatus = Availability.BOOKED;
        }
    }

    public void setGender(String gender) {
        // Text that StringUtils.isEmpty accepts clears the gender instead of defaulting it.
        if (StringUtils.isEmpty(gender)) {
            this.gender = null;
        } else if (gender.equalsIgnoreCase("F")) {
            this.gender = Gender.FEMALE;
        } else {
            this.gender = Gender.MALE;
        }
    }

    public void setSeatDeck(String seatDeck) {
        this.seatDeck = seatDeck;
    }

    public Double getSeatFare() {
        return seatFare;
    }

    public void setSeatFare(Double fare) {
        // A null fare is stored as 1.0, so getSeatFare returns non-null once this setter has run.
        this.seatFare = fare == null ? 1.0 : fare;
    }

    /**
     * True only for "true" in any case, and setVerticalBerth must have stored a non-null value
     * first.
     */
    public boolean isVertical() {
        return verticalBerth.equalsIgnoreCase("true");
    }

    public void setVerticalBerth(String verticalBerth) {
        this.verticalBerth = verticalBerth;
    }

    public Gender getReservedFor() {
        return reservedFor;
    }

    public void setReservedFor(String reservedFor) {
        if (StringUtils.isEmpty(reservedFor)) {
            this.reservedFor = null;
        } else if (reservedFor.equalsIgnoreCase("F")) {
            this.reservedFor = Gender.FEMALE;
        } else {
            this.reservedFor = Gender.MALE;
        }
    }

    public static enum SeatType {
        CHAIR("seat"), SLEEPER("sleepar");

        private final String name;

        private SeatType(String name) {
            this.name = name;
        }
    }
    
    public static enum Gender {
        MALE("male", "M"), FEMALE("female", "F");

        private final String fullText;
        private final String abbreviation;

        private Gender(String fullText, String abbreviation) {
            this.fullText = fullText;
            this.abbreviation = abbreviation;
        }
    }

    public static enum Availability {
        BOOKED("occupied"), AVAILABLE("available");

        private final String symbol;

        private Availability(String symbol) {
            this.symbol = symbol;
        }
    }
}
