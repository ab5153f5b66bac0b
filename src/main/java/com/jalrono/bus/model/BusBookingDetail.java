/*
 * Collects what a booking needs, the contact email and mobile, the chosen pickup point and one
 * passenger entry per seat, and converts each part into an org.json object. Seat entries are
 * UserBookingDetail objects made through newUserDetailInstance and put straight into the live map
 * that getSeatMap returns. Each JSON builder returns null when its data is absent or a
 * JSONException occurs, logging through Crashlytics or Log. The three JSON objects are built
 * independently and can be requested in any order.
 */
package com.jalrono.bus.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BusBookingDetail implements Serializable {

    public static final String TAG = BusBookingDetail.class.getSimpleName();
    private String mobileNumber;
    private String email;
    private PickupPoint pickupPoint;
    /**
     * Keys are seat ids chosen by the caller, but getSeatsJSON keys its output by each entry's
     * seatNo instead. Entries sharing a seatNo overwrite one another in the JSON, in HashMap
     * iteration order.
     */
    private HashMap<String, UserBookingDetail> seatMap = new HashMap<String, UserBookingDetail>();

    public HashMap<String, UserBookingDetail> getSeatMap() {
        return seatMap;
    }

    public PickupPoint getPickupPoint() {
        return pickupPoint;
    }

    public void setPickupPoint(PickupPoint pickupPoint) {
        this.pickupPoint = pickupPoint;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public JSONObject getUserContactJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing email or mobile is
            // simply absent from the object.
            jsonObject.put("email", email);
            jsonObject.put("mobile", mobileNumber);
        } catch (JSONException exception) {
            Crashlytics.logException(exception);
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Every value except PickupTime is prefixed with "", so numbers become strings and a null
     * field becomes the text "null". A missing pickup point or a JSONException both end at the
     * error log and return null.
     */
    public JSONObject getPickupJSON() {

        if (getPickupPoint() != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ProviderId", "" + pickupPoint.getProviderPickupId());
                jsonObject.put("PickupId", "" + pickupPoint.getPickUpId());
                jsonObject.put("PickupName", "" + pickupPoint.getLocality());
                jsonObject.put("PickupTime", pickupPoint.getPickupPointTime());
                jsonObject.put("Address", "" + pickupPoint.getAddress());
                jsonObject.put("Landmark", "" + pickupPoint.getLandmark());
                jsonObject.put("Phone", "" + pickupPoint.getPickupPhoneAsString());
                return jsonObject;
            } catch (JSONException exception) {
                Crashlytics.logException(exception);
            }
        }
        Log.e(TAG, "the pickup point is null");
        return null;
    }

    /**
     * Builds one nested object per seat, keyed by seat number, e.g.
     * {"L3":{"seatNo":"L3","fare":650.0,...,"primary":1}}. An empty map gives null, and a
     * JSONException on any seat discards the whole result.
     */
    public JSONObject getSeatsJSON() {

        if (getSeatMap() != null && getSeatMap().size() > 0) {
            JSONObject jsonObject = new JSONObject();
            Set<String> keys = getSeatMap().keySet();
            Iterator<String> iterator = keys.iterator();
            UserBookingDetail userBookingDetail = null;
            while (iterator.hasNext()) {
                String seatId = iterator.next();
                userBookingDetail = getSeatMap().get(seatId);
                JSONObject object = new JSONObject();
                try {
                    object.put("seatNo", userBookingDetail.getSeatNo());
                    object.put("fare", userBookingDetail.getFare());
                    object.put("isSleeper", userBookingDetail.isSleepar());
                    object.put("isAC", userBookingDetail.isAc());
                    object.put("gender", userBookingDetail.getGender());
                    object.put("name", userBookingDetail.getName());
                    object.put("age", userBookingDetail.getAge());
                    object.put("primary", userBookingDetail.getPrimary());
                    jsonObject.put(userBookingDetail.getSeatNo(), object);
                } catch (JSONException exception) {
                    Crashlytics.logException(exception);
                    return null;
                }
            }
            return jsonObject;
        } else
            Log.e(TAG, "no data for seats is available");
        return null;
    }

    /**
     * UserBookingDetail is a non-static inner class, so every instance needs an enclosing
     * BusBookingDetail, which this factory supplies.
     */
    public UserBookingDetail newUserDetailInstance() {
        return new UserBookingDetail();
    }

    /**
     * As an inner class, serializing an instance also serializes its enclosing BusBookingDetail.
     */
    public class UserBookingDetail implements Serializable {

        private String seatNo;
        private double fare;
        private boolean sleepar;
        private boolean ac;
        private String gender;
        private String name;
        private String age;
        /**
         * Defaults to 0 and is sent unchanged as the "primary" value.
         */
        private int primary = 0;

        public String getSeatNo() {
            return seatNo;
        }

        public void setSeatNo(String seatNo) {
            this.seatNo = seatNo;
        }

        public double getFare() {
            return fare;
        }

        public void setFare(double fare) {
            this.fare = fare;
        }

        public boolean isSleepar() {
            return sleepar;
        }

        public void setSleepar(boolean sleepar) {
            this.sleepar = sleepar;
        }

        public boolean isAc() {
            return ac;
        }

        public void setAc(boolean ac) {
            this.ac = ac;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public int getPrimary() {
            return primary;
        }

        public void setPrimary(int primary) {
            this.primary = primary;
        }
    }
}
