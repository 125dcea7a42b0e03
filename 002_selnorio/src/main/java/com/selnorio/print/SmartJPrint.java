/*
 * Keeps one license key string shared across the class, written and read through static accessors.
 */
package com.selnorio.print;

import java.io.Serializable;

public class SmartJPrint implements Serializable {
	/**
	 * Null until setLicenseKey is called; being static, it is left out of serialized instances.
	 */
	private static String licenseKey = null;

	public final static void setLicenseKey(String licenseKey) {
		SmartJPrint.licenseKey = licenseKey;
	}

	public final static String getLicenseKey() {
		return licenseKey;
	}
}
