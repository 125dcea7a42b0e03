/*
 * Decides once per JVM whether the product may run, by reading a license resource from the
 * classpath and comparing its expiry date with today. checkLicense runs the check unless the
 * perpetual_license system property is "false". It builds a LicenseFile, whose constructor parses
 * the resource into key/value properties, then takes the licensee from it and asks whether it has
 * expired. An expired license makes checkLicense throw a RuntimeException. Any other result sets
 * the static checked flag, so later calls return at once.
 */
package com.selnorio.pdfprint;

import com.selnorio.exceptions.AtDataModifiedException;
import com.selnorio.utils.AtDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class InitCheck {
	/**
	 * Set only after a check that found no expired license; after an expiry it stays false, so
	 * every later call repeats the check and throws again.
	 */
	private static boolean checked = false;
	public static final String VERSION = "1.6.1";
	
	public static String licensee = "N/A";
	
	public static synchronized boolean checkLicense() {
		if (!checked) {
			boolean isExpired = false;
			String licenseFileName = "/smartjprint.license";
			String expiryDate = "";
			try {
				//check license expiry only when license checking is enabled
				if (LicenseFile.isCheckEnabled()) {
					LicenseFile lfd = new LicenseFile(licenseFileName);
					licensee = lfd.getLicensee();
					
					if (lfd.isExpired()) {
						expiryDate = lfd.getProperty("date.expires");
						isExpired = true;
					}
				}	
			} catch(Throwable t) { 
			}
			
			// Failures while opening or parsing the resource are caught above and leave isExpired
			// false, so only a parsed expiry date in the past reaches this throw.
			if (isExpired) {
				AtDebug.debug("license expired...throwing exception");
				throw new RuntimeException("License to run this product is expired on: " + expiryDate + "\n" +
					"Visit http://www.vendor.example to get a permanent license.");
			}
			checked = true;
		}
		return checked;
	}
	
	
private static class LicenseFile {
	protected Hashtable properties;
	protected InputStream stream;
	private byte[] remainder = null;
	private String signedText = null;
	private String licenseeName;

	public LicenseFile(String licenseFile) throws Exception {
		stream = getClass().getResourceAsStream(licenseFile);
		properties  = parseLicense();
	}

	/**
	 * Returns false only when perpetual_license is exactly "false"; a missing property, any other
	 * value, or an exception while reading it all mean checking is on.
	 */
	public static final boolean isCheckEnabled() {
		try {
			String check_license = null;
			try {
				check_license = System.getProperty("perpetual_license");
			} catch(Throwable t) {}
			
			if (check_license==null || !check_license.equals("false")) {
				return true ;
			} else {
				return false ;
			}
		} catch(Throwable t) {
			AtDebug.debug("got exception when checking the cmd line -Dcheck_license=true/false");
			return true;
		}
	}
	
	/**
	 * Reads the license file
	 */
	private Hashtable parseLicense() throws Exception {
		Hashtable props = new Hashtable();
	    try {
			InputStream input = stream;
			String sig = "selnorio.license.signature" + "=";
			ByteArrayOutputStream signed = new ByteArrayOutputStream(0);
			ByteArrayOutputStream remainder = new ByteArrayOutputStream(0);
			int ch = -1;
			boolean signature = false;
			// Bytes are collected until the UTF-8 text read so far contains the signature key and
			// "=". That text, ending just after the "=", becomes signedText, and every later byte
			// goes to remainder. The buffer is re-decoded after each byte, so cost grows with the
			// square of the header length.
			while ((ch = input.read()) != -1) {
				if (!signature) {
					signed.write(ch);
					String line = signed.toString("UTF-8");
					if (line.indexOf(sig) != -1) {
						this.signedText = line;
						signature = true;
					}
				} else {
					remainder.write(ch);
				}
			}
			input.close();
			signed.close();
			remainder.close();
			this.remainder = remainder.toByteArray();
		
			// Needs at least six non-empty lines; runs of CR and LF count as one separator. If the
			// signature key never appeared, signedText is null and the throw becomes
			// AtDataModifiedException below.
			StringTokenizer lines = new StringTokenizer(signedText, "\r\n");
			String l1 = lines.nextToken();
			String l2 = lines.nextToken();
			String l3 = lines.nextToken();
			String l4 = lines.nextToken();
			String l5 = lines.nextToken();
			String l6 = lines.nextToken();
		
			// Every "=" is a delimiter, so a value containing "=" keeps only the part before it,
			// and a line with no value throws.
			StringTokenizer t1 = new StringTokenizer(l1, "=");
			String product = t1.nextToken();
			String sigVal = t1.nextToken();
		
			StringTokenizer t2 = new StringTokenizer(l2, "=");
			String datePassed = t2.nextToken();
			String datePassedStr = t2.nextToken();
		
			StringTokenizer t3 = new StringTokenizer(l3, "=");
			String licensee = t3.nextToken();
			this.licenseeName = t3.nextToken();
		
			StringTokenizer t4 = new StringTokenizer(l4, "=");
			String url = t4.nextToken();
			String urlStr = t4.nextToken();
		
			StringTokenizer t5 = new StringTokenizer(l5, "=");
			String licFileVer = t5.nextToken();
			String licFileVerStr = t5.nextToken();
		
			StringTokenizer t6 = new StringTokenizer(l6, "=");
			String exp = t6.nextToken();
			String expStr = t6.nextToken();
		
			props.put(product, sigVal);
			props.put(datePassed, datePassedStr);
			props.put(licensee, licenseeName);
			props.put(url, urlStr);
			props.put(licFileVer, licFileVerStr);
			props.put(exp, expStr);     
		} catch (Throwable t) {
	  		throw new AtDataModifiedException(t.getMessage()); 
		}	
		return props;
	}

	String getProperty(String key) {
		return (String)properties.get(key);
	}

	String getSignedText() {
		return this.signedText;
	}

	byte[] getRemainder() {
		return this.remainder;
	}
	
	public String getLicensee() {
		return licenseeName;
	}
	
	public boolean isExpired() {
		String expDateStr = getProperty("date.expires");
	
		// A missing date.expires entry or the text "Not expiring" means the license never expires.
		if (expDateStr==null || expDateStr.equals("Not expiring")) {
			return false;
		}
	
		try {
			// Only the first space-separated token is used, read as month/day/year; a month field
			// of 3 becomes Calendar index 2.
			StringTokenizer st1 = new StringTokenizer(expDateStr, " ");
			String datePart = st1.nextToken();
			StringTokenizer st2 = new StringTokenizer(datePart, "/");
			int month = Integer.parseInt(st2.nextToken())-1; //java calendar starts with 0
			int day = Integer.parseInt(st2.nextToken());
			int year = Integer.parseInt(st2.nextToken());
	  
			AtDebug.debug("license file date pased: month="+ month + ", day=" + day + ", year=" + year);
	  
			Calendar currCal = Calendar.getInstance();
			Date currDate = currCal.getTime();
	  
			// Only year, month and day are replaced, so the expiry keeps today's time of day. On
			// the expiry day itself the two dates are equal, before() is false, and the license
			// still counts as valid.
			currCal.set(Calendar.YEAR,year);
			currCal.set(Calendar.MONTH,month);
			currCal.set(Calendar.DATE,day);
			Date expiryDate = currCal.getTime();
			
			AtDebug.debug("Validating Expiry Date from license file: "+expDateStr + 
						  ", vs constructed: " + expiryDate + " ,currDate: " + currDate);
	  
			if (expiryDate.before(currDate)) {
				AtDebug.debug("license expiryDate before currData...expired.");
				return true;
			}
	  
			return false;
		} catch(Throwable t) {
			// A malformed date is logged and treated as not expired.
			AtDebug.debug(t) ;
			return false;
		}
	}
}; //end of license file class


}
