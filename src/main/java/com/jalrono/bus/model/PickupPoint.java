/*
 * Describes one pickup point: its locality, ids, address, landmark, phone numbers and a time of
 * day. The time can be given as a Date or parsed from compact hour-minute text. A separate
 * free-form time string is stored beside it without any link to the Date.
 */
package com.jalrono.bus.model;

import com.jalrono.bus.helper.BusUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PickupPoint implements Serializable {

	private String locality;
	private String pickUpId;

	private String address;
	private String landmark;
	
	private String providerPickupId;
	private ArrayList<String> pickupPhoneNo;
	
	private Date time;
	/**
	 * Kept apart from time; nothing here converts one into the other.
	 */
	private String pickupPointTime;

	
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	
	
	public Date getTime() {
		return time;
	}
	
	/**
	 * Parses text such as "0930" with the pattern HHmm through BusUtils.parseDate.
	 * BoardingPointAdapter shows "NA" whenever the stored Date is null.
	 */
	public void setTime(String time) {
		
		this.time = BusUtils.parseDate("HHmm", time);
	}
	
	public void setTime(Date time) {
		this.time = time;
	}
	
	public String getPickUpId() {
		return pickUpId;
	}
	public void setPickUpId(String pickUpId) {
		this.pickUpId = pickUpId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLandmark() {
		return landmark;
	}
	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}
	
	public String getProviderPickupId() {
		return providerPickupId;
	}
	public void setProviderPickupId(String providerPickupId) {
		this.providerPickupId = providerPickupId;
	}
	public void setPickupPhoneNo(ArrayList<String> phoneNo) {
		this.pickupPhoneNo = phoneNo;
		
	}
	/**
	 * Joins the numbers in list order with nothing between them, so ["111","222"] gives "111222".
	 * An empty list gives "", and a list that was never set gives null.
	 */
	public String getPickupPhoneAsString() {
		String phoneNo = null;
		StringBuilder sb = new StringBuilder();
		if(pickupPhoneNo!=null){
			for(String p : pickupPhoneNo){
				sb.append(p);
			}
			phoneNo = sb.toString();
		}
		return phoneNo;
	}
	public String getPickupPointTime() {
		return pickupPointTime;
	}
	public void setPickupPointTime(String pickupPointTime) {
		this.pickupPointTime = pickupPointTime;
	}
	
	

}
