/*
 * Holds the single algorithm setting as a plain mutable bean property; the value is stored and
 * returned as given, without checks.
 */
package de.lanritro.integration.adapter.digest;

/**
 * Settings for DigestAdapter: "CRC", "ADLER" or the name of a MessageDigest
 * algorithm such as "MD5" or "SHA-1".
 */
public class ConfigurationBean {
	private String algorithm;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
}
