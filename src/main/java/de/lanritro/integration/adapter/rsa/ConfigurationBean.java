/*
 * Holds the settings that RSAAdapter reads on each encrypt or decrypt call: the keystore path and
 * password, the key alias, the key type and the private-key password. It has plain getters and
 * setters and does no checks of its own.
 */
package de.lanritro.integration.adapter.rsa;

public class ConfigurationBean {
	/**
	 * RSAAdapter compares this with "private"; any other non-null value selects the public key.
	 */
	private String keyType;
	private String alias;
	private String keystorePassword;

	private String path;

	private String privatePassword;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPrivatePassword() {
		return privatePassword;
	}

	public void setPrivatePassword(String privatePassword) {
		this.privatePassword = privatePassword;
	}

}
