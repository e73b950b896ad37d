/*
 * Holds one contact property and its value, both fixed at construction, plus an optional format
 * string, an integer format code and a system column that can be set later.
 */
package com.branonia.eioboard.utils;

public class ContactDetail {

	private String property;
	private String value;
	private String format;
	private String systemColumn;
	/**
	 * Stays 0 until setFormatSys is called.
	 */
	private int formatSys;

	public ContactDetail(String property, String value) {
		this.property = property;
		this.value = value;
	}
	
	/**
	 * Delegates to the two-argument constructor, so format stays null and formatSys stays 0.
	 */
	public ContactDetail(String property, String value, String systemColumn) {
		this(property, value);
		this.systemColumn = systemColumn;
	}

	public String getValue() {
		return value;
	}

	public String getProperty() {
		return property;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setFormatSys(int formatSys) {
		this.formatSys = formatSys;
	}

	public int getFormatSys() {
		return formatSys;
	}

	public String getSystemColumn() {
		// Maps an unset column to an empty string, so callers never get null here.
		return systemColumn == null ? "" : systemColumn;
	}

	public void setSystemColumn(String systemColumn) {
		this.systemColumn = systemColumn;
	}

}
