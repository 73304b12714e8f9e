package de.lanritro.integration.adapter.mail;

import javax.mail.internet.InternetAddress;

public class InternetAddressFactory {

	
	/**
	 * Utility method for creating an InternetAdress instance from String values
	 * 
	 * @param email
	 *            String with Emailadress, must not be empty
	 * @param name
	 *            String with PersonalName,may be empty
	 * @param charset
	 *            String with Charset, may be empty
	 * 
	 * @return InternetAddress
	 */
	public static InternetAddress createInternetAddress(String email, String name, String charset) {
		InternetAddress address = null;

		try {

			// A blank personal name is replaced by the address itself, so the result always
			// carries a display name.
			if (name == null || name.trim().length() == 0) {
				name = email;
			}

			if (charset != null && charset.trim().length() > 0) {
				address = new InternetAddress(email, name, charset);
			} else {
				address = new InternetAddress(email, name);
			}

			return address;

		} catch (Exception e) {

			// Any failure, such as a malformed address or an unsupported charset, is rethrown
			// unchecked with the original as cause.
			throw new RuntimeException(e);

		}

	}

}
