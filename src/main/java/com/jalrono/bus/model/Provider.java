package com.jalrono.bus.model;

import java.io.Serializable;

/**
 * One seller of bus tickets, from the search response. It travels inside BusListItem in Intents,
 * so it is Serializable. The id is an integer in text form.
 */
public class Provider implements Serializable {

	private String id;
	private String name;
	private String shortUrl;
	private boolean isca;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public boolean isIsca() {
		return isca;
	}

	public void setIsca(boolean isca) {
		this.isca = isca;
	}
}
