package com.jalrono.bus.model;

/**
 * One recent search as stored in the database. adults is the seat text, e.g. "2 Seats", and
 * leaveDate the "E dd MMM yyyy" text; distance is in km, 0 when unknown.
 */
public class BusBetween {

	private String orgName;
	private String dstName;
	private String adults;
	private String leaveDate;
	private int distance;

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getDstName() {
		return dstName;
	}

	public void setDstName(String dstName) {
		this.dstName = dstName;
	}

	public String getAdults() {
		return adults;
	}

	public void setAdults(String adults) {
		this.adults = adults;
	}

	public String getLeaveDate() {
		return leaveDate;
	}

	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
