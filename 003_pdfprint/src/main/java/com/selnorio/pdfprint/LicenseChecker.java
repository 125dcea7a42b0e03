package com.selnorio.pdfprint;

import com.selnorio.exceptions.AtDataModifiedException;
import com.selnorio.exceptions.AtSecurityException;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * A helper class for verifying a signed license file against a public key.
 */
public class LicenseChecker {
	
	/**
	 * Set only after a check succeeds, so a failed check runs again on the next call.
	 */
	static private boolean checked = false;
	
	/**
	 * Checks the license file as well as the public key for this product. 
	 * If the check fails, it throws a RuntimeException carrying the message 
	 * of the underlying cause.
	 */
	static public synchronized void checkSecurity() {
		if (checked) return;
		
		String key_file_resname = AtCommonResource.MESSAGE_RESOURCE.getText("SMARTJPRINT_LICENSE_KEY");
		String license_filename = AtCommonResource.MESSAGE_RESOURCE.getText("SMARTJPRINT_LICENSE_FILE");
		String product_name = AtCommonResource.MESSAGE_RESOURCE.getText("SMARTJPRINT_PRODUCT_NAME");
		
		AtDebug.debug("AtSmartJPrintSecurityUtil.checkSecurity()...Sending product name:" + product_name);
		
		try {
			// The cause is reduced to its message; its type and stack trace are not passed on.
			new LicenseVerifier().checkLicense(key_file_resname, product_name, license_filename);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

		checked = true;
	}
	
	/**
	 * A helper class for parsing a license file. The file holds five 
	 * key=value lines separated by line breaks, followed by the signature 
	 * marker (the LICENSE_SIGNATURE text followed by "=") and then the 
	 * signature bytes.
	 */
	static private class LicenseParser {
		protected Hashtable values;
		protected InputStream stream;
		
		private byte [] signatureBytes = null;
		private String licenseText = null;
	
		/**
		 * Creates a new Parser for the given stream.  All of the data in the 
		 * license file is read at initialization.
		 *
		 * @param in stream of the license file
		 * @exception Exception thrown if an problem was found 
		 *                      with the file
		 */
		public LicenseParser(InputStream in) throws Exception {
			stream = in;
		
			values = parse();
		}
	
		/**
		 * Reads the license file an store the properties for later use
		 * and checking.
		 */
		protected Hashtable parse() throws Exception {
			Hashtable table = new Hashtable();

			try {
				InputStream stream = this.stream;
				String SIGNATURE = AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_SIGNATURE") + "=";
				ByteArrayOutputStream aos1 = new ByteArrayOutputStream(0);
				ByteArrayOutputStream aos2 = new ByteArrayOutputStream(0);
		
				int ret;
				boolean readSignature = false;
				while ((ret = stream.read()) != -1) {
					if ( !readSignature ) {
						aos1.write(ret);
						String tmp = new String(aos1.toString("UTF-8"));
						if (tmp.indexOf(SIGNATURE) != -1) {
							readSignature = true;
							// The signed text includes the marker itself.
							licenseText = tmp;
						}
					} else {
						aos2.write(ret);
					}
				}

				stream.close();
				aos1.close();
				aos2.close();
		
				signatureBytes = aos2.toByteArray();
		
				// Only the first five lines are used, in a fixed order: expiry, product, company,
				// email, serial. Any missing line or missing "=" ends parsing with an
				// AtDataModifiedException.
				StringTokenizer st = new StringTokenizer(licenseText, "\r\n");
				String expiryDate = st.nextToken();
				String productName = st.nextToken();
				String company = st.nextToken();
				String email = st.nextToken();
				String serialNumber = st.nextToken();
		
				st = new StringTokenizer(expiryDate, "=");
				String expiryKey = st.nextToken();
				String expiryValue = st.nextToken();

				st = new StringTokenizer(productName, "=");
				String productNameKey = st.nextToken();
				String productNameValue = st.nextToken();

				st = new StringTokenizer(company, "=");
				String companyKey = st.nextToken();
				String companyValue = st.nextToken();
		
				st = new StringTokenizer(email, "=");
				String emailKey = st.nextToken();
				String emailValue = st.nextToken();
		
				st = new StringTokenizer(serialNumber, "=");
				String serialNumberKey = st.nextToken();
				String serialNumberValue = st.nextToken();
		
				table.put(expiryKey, expiryValue);
				table.put(productNameKey, productNameValue);
				table.put(companyKey, companyValue);
				table.put(emailKey, emailValue); 
				table.put(serialNumberKey, serialNumberValue);
					
			} catch (Exception ioe) {
				throw new AtDataModifiedException(ioe);
			}
			
			return table;
		}
	
		/**
		 * Retrieves the String-value associated with the key.
		 */
		public String getValue(String key) {
			return (String)values.get(key);
		}
	
		/**
		 * Returns the license text read up to and including the signature 
		 * marker.
		 *
		 * @return String containing the data in the file
		 */
		public String getLicenseData() {
			return licenseText;
		}
	
		/**
		 * Returns the signature in the license file.
		 */
		public byte[] getSignature() {
			return signatureBytes;
		}
	}
	
	/**
	 * A helper class for verifying a license file.
	 */
	static private class LicenseVerifier {
		
		private String expiryDate = null;
		public LicenseVerifier() {
		}
	
		/**
		 * Verifies the contents in a license stream against its signature,
		 * its expiry date and the product name.
		 *
		 * @param aos1 the license file stream
		 * @param productName the product name the license must be issued for
		 * @return 1 if the license is valid, 3 if it has expired, 4 if it is invalid
		 * @exception AtSecurityException thrown if something went unexpectedly wrong with the verification
		 */
		public int verifyLicense(InputStream aos1, String productName) throws AtSecurityException {
	
			Signature sig = null;
			PublicKey key = null;
	
			try {
				sig = createSignature();
			} catch (Exception e) {
				AtDebug.debug(e);
				throw new AtSecurityException(e.getMessage());
			}
	

			try {
				key = loadPublicKey();
			} catch (Exception e) {
				AtDebug.debug(e);
				throw new AtSecurityException(e.getMessage());
			}
	
			try {
				sig.initVerify(key);
			} catch (InvalidKeyException ike) {
				AtDebug.debug(ike);
				throw new AtSecurityException(ike.getMessage());
			}
			AtDebug.debug("signature.intiVerify()...done");
	
			LicenseParser parser = null;
			
			try {
				parser = new LicenseParser(aos1);
			} catch (Exception aex) {
				AtDebug.debug(aex);
				// The parser also throws when no marker is found, because licenseText is then
				// null.
				return 4;
			}
	
			AtDebug.debug("new AtPrintLicenseParser()...done");
	
			String licenseData = null;
			byte[] sign = null;
			
			try {
				licenseData = parser.getLicenseData();
				
				sign = parser.getSignature();
				
				String expiryDate = parser.getValue(AtCommonResource.MESSAGE_RESOURCE.getText("EXPIRY_DATE"));
				
				StringTokenizer tokenizer = new StringTokenizer(expiryDate, " ");
				
				this.expiryDate = tokenizer.nextToken();
				
			} catch (Exception aex) {
				AtDebug.debug(aex);
				return 4;
			}
			
			AtDebug.debug("got signature from parser?...done");
	
			AtDebug.debug("AtPrintSecurityUtil.verifyLicense():licenseData:\n[" +  licenseData +"]\n");
			AtDebug.debug("AtPrintSecurityUtil.verifyLicense():sign=\n[" +  new String(sign) +"]\n");
	
			// The text is encoded with the platform default charset here but was decoded as UTF-8,
			// so non-ASCII license text only verifies when the two agree.
			byte[] data = licenseData.getBytes();
			
			try {
				sig.update(data);
			} catch (Exception obj) {
				AtDebug.debug(obj);
				throw new AtSecurityException(obj.getMessage());
			}
	
			try {
				boolean verifies = sig.verify(sign);
				AtDebug.debug("AtPrintSecurityUtil.verifyLicense()..verfies: " + verifies);
				if ( !verifies ) {
					return 4;
				}
			} catch (Exception obj) {
				AtDebug.debug(obj);
				throw new AtSecurityException(obj.getMessage());
			}
			
			try {
				String expiryDateString = parser.getValue(AtCommonResource.MESSAGE_RESOURCE.getText("EXPIRY_DATE"));
				StringTokenizer spacetok = new StringTokenizer(expiryDateString, " ");
				String expiryDatePurly = spacetok.nextToken();
				StringTokenizer slashTok = new StringTokenizer(expiryDatePurly, "/");
				// The date is month/day/year, and Calendar months are 0-based. Only the part
				// before the first space is used.
				int expiryMonth = Integer.parseInt(slashTok.nextToken()) - 1;
				int expiryDay   = Integer.parseInt(slashTok.nextToken());
				int expiryYear  = Integer.parseInt(slashTok.nextToken());
				AtDebug.debug("license file date pased: month=" + expiryMonth + ", day=" + expiryDay + ", year=" + expiryYear);
				
				Calendar cal = Calendar.getInstance();
				
				Date currentDate = cal.getTime();
				
				cal.set(Calendar.YEAR, expiryYear);
				cal.set(Calendar.MONTH, expiryMonth);
				// The time of day is kept from now, so the license still holds for the whole of
				// the expiry day.
				cal.set(Calendar.DAY_OF_MONTH, expiryDay);
				
				Date expiryDateObj = cal.getTime();
				
				AtDebug.debug("Validating Expiry Date from license file: " + expiryDateString + ", vs constructed: " + expiryDateObj + " ,currDate: " + currentDate);
				
				if (expiryDateObj.before(currentDate)) {
					return 3;
				}
				
			} catch (Exception e) {
				AtDebug.debug(e);
				return 4;
			}
	
			//the product name in the license must match the requested product
			String productNameValue = parser.getValue(AtCommonResource.MESSAGE_RESOURCE.getText("PRODUCT_NAME"));
			
			
			
			// Throws a NullPointerException if the product key is absent; callers see it as an
			// exception, not as code 4.
			if( !productNameValue.equals(productName)) {
				return 4;
			}
			AtDebug.debug(AtCommonResource.MESSAGE_RESOURCE.getText("PRODUCT_NAME")+ "=" + parser.getValue(AtCommonResource.MESSAGE_RESOURCE.getText("PRODUCT_NAME")));
			
			
			return 1;
		}
	
		private String getExpiryDate() {
			return expiryDate;
		}
		
		
		private Signature createSignature() throws  
											NoSuchAlgorithmException, NoSuchProviderException {
	
			return Signature.getInstance(AtCommonResource.MESSAGE_RESOURCE.getText("ALGORITHM"), 
										 AtCommonResource.MESSAGE_RESOURCE.getText("PROVIDER"));
			
		}
		
		private PublicKey loadPublicKey() throws Exception {
		
			String pubKeyPackage = AtCommonResource.MESSAGE_RESOURCE.getText("PUBLIC_KEY_PACKAGE");
			String pubKey = AtCommonResource.MESSAGE_RESOURCE.getText("PUBLIC_KEY");
			String pubKeyFile = pubKeyPackage + pubKey;
			AtDebug.debug("pubKeyFile=" + pubKeyFile);
			
			InputStream in = getClass().getResourceAsStream(pubKeyFile);
	
			// available() is taken as the full resource length, and a single read() is assumed to
			// fill the buffer. A missing resource gives a NullPointerException.
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
	
			AtDebug.debug("getAtPublicKey(): Got encoded key.");
	
			// Generate PublicKey object for encoded data
			X509EncodedKeySpec x4spec = new X509EncodedKeySpec(bytes);
			KeyFactory kf = KeyFactory.getInstance(AtCommonResource.MESSAGE_RESOURCE.getText("KEY_PAIR_ALGORITHM"), 
												   AtCommonResource.MESSAGE_RESOURCE.getText("KEY_PAIR_PROVIDER"));
			PublicKey key = kf.generatePublic(x4spec);
	
			AtDebug.debug("getAtPublicKey(): reconstructed PublicKey object using the encoded public key.");
			return key;
		}
	
		/**
		 * Checks the license file, loaded as a class resource, for the given 
		 * product. The check is skipped when the system property 
		 * "check_license" is "false". If the license is missing, invalid or 
		 * expired, an error dialog is shown and an AtSecurityException is thrown.
		 * @param key_file_resname is the name of the public key resource
		 * @param product_name is the name of the product being checked
		 * @param license_filename is the name of the license file to check
		 */
		public void checkLicense(String key_file_resname, String product_name, String license_filename) throws Exception {
			try {
				String check_license_prop_value = System.getProperty("check_license");
				// The check can be bypassed with -Dcheck_license=false.
				if (check_license_prop_value != null && check_license_prop_value.equals("false")) {
					AtDebug.debug("Not checking the license.");
					return;
				}
			} catch (Exception e1) {
				AtDebug.debug("got exception when checking the cmd line -Dcheck_license=true/false");
			}
		
			InputStream licenseStream = getClass().getResourceAsStream(license_filename);
		
			AtDebug.debug("AtPrintSecurityUtil.checkSecurity()...key=" + 
							key_file_resname + ", license_file=" + license_filename
							+ ", licenseStream isNull? " + licenseStream);
		
	 		if (licenseStream==null) {
				JOptionPane.showMessageDialog(null, 
										  AtCommonResource.MESSAGE_RESOURCE.getText("NO_LICENSE") + "\n" +
										  AtCommonResource.MESSAGE_RESOURCE.getText("RECEIVE_INCASE") + "\n" +
										  buildProductMessage(product_name),
										  AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE"), 
										  JOptionPane.ERROR_MESSAGE);
				throw new AtSecurityException(AtCommonResource.MESSAGE_RESOURCE.getText("NO_LICENSE_ERROR"));
			}
	 		
			int ret = verifyLicense(licenseStream, product_name);
	
			AtDebug.debug("verify ret code: " + ret);
			// Code 1 falls through with no action, meaning the license is valid.
			switch (ret) {
				case 3: // license expired
					String error_msg = MessageFormat.format(AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_EXPIRED_MSG"), 
																getExpiryDate());
					
					JOptionPane.showMessageDialog(null, 
										  error_msg + "\n" +
										  buildProductMessage(product_name),
										  AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE"), 
										  JOptionPane.ERROR_MESSAGE);
					throw new AtSecurityException(AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_EXPIRED_ERROR"));
	
				case 4: // license invalid
					JOptionPane.showMessageDialog(null, 
										  AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_CORRUPTED") + "\n" +
										  buildProductMessage(product_name),
										  AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE"), 
										  JOptionPane.ERROR_MESSAGE);
					throw new AtSecurityException(AtCommonResource.MESSAGE_RESOURCE.getText("LICENSE_CORRUPTED_ERROR"));
			}
		}

		/**
		 *  builds the product text followed by the product name
		 */
		private String buildProductMessage(String product_name) {
			
			return AtCommonResource.MESSAGE_RESOURCE.getText("PRODUCT_NAME_TEXT") + " " + product_name;
		}
	}
}
