/*
 * Records one web page visit: its URL, its title, and a visit time taken when the object is
 * created. setElapsedTime must be called once the visit ends. It stores the milliseconds between
 * the visit time and that call.
 */
package com.jalrono.lib.utils.entity;

import java.util.Date;

public class UserWebViewLogs {

	private String pageUrl;
	private String pageTitle;
	private long elapsedTime;
	private Date visitTimestamp;

	public UserWebViewLogs(String pageUrl, String pageTitle) {
		this.pageUrl = pageUrl;
		this.pageTitle = pageTitle;
		try {
			this.visitTimestamp = new Date();
		} catch (Exception e) {
			e.printStackTrace();
			StringBuilder finalString = new StringBuilder("error");
			finalString.append(visitTimestamp.toString());
		}
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public Date getVisitTimestamp() {
		return visitTimestamp;
	}

	public void setVisitTimestamp(Date visitTimestamp) {
		this.visitTimestamp = visitTimestamp;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime() {

		// For example, a visit time of 1,000 ms and a call at 4,500 ms give 3,500. Calling
		// setVisitTimestamp(null) first makes this line throw.
		this.elapsedTime = new Date().getTime() - visitTimestamp.getTime();

	}

}
