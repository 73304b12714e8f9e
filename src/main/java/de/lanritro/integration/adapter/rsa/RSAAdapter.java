/*
 * Encrypts or decrypts a document's bytes with RSA, using a key from the keystore that a
 * ConfigurationBean describes. The caller gets the bean from getConfigurationBean, fills it in,
 * and calls init with a Status before doEncrypt or doDecrypt, because every failure path calls
 * status.setError(). Both operations take the same path: check the input, initialise RSAUtil, load
 * the keystore, pick the private or public key by keyType, run the cipher and wrap the result as
 * an application/octet-stream document. Failures never throw out of these methods; each returns a
 * UTF-8 text document describing the problem and marks the status as an error.
 */
package de.lanritro.integration.adapter.rsa;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class RSAAdapter implements Adapter {
	private Status status;

	/**
	 * Every getConfigurationBean call replaces this bean, and every encrypt or decrypt call reads
	 * it afresh, so a change to the bean takes effect on the next call.
	 */
	private ConfigurationBean confBean;

	private static final Logger logger = Logger.getLogger(RSAAdapter.class);

	private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * The adapter holds no resources between calls, so there is nothing to release.
	 */
	public void cleanup() throws AdapterException {

	}

	/**
	 * The adapter only uses the most recently returned bean; settings written into an earlier bean
	 * no longer reach it.
	 */
	public Object getConfigurationBean() {
		confBean = new ConfigurationBean();
		return confBean;
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;

	}

	public X4Document doDecrypt(final X4Document input) {
		Key privateKey = null;
		KeyStore keystore = null;
		X4Document output = null;

		try {

			if (input == null) {
				logger.error(bundle.getString("general_no_input"));
				status.setError();
				return X4DocumentFactory.createX4Document("No input.",
						"UTF-8", null);
			}

			byte[] message = input.getAsByteArray();

			// A null or zero-length payload is rejected before any keystore or cipher work starts.
			if (message == null || message.length < 1) {
				logger.error(bundle.getString("general_no_input"));
				status.setError();
				return X4DocumentFactory.createX4Document(
						"Empty message.", "UTF-8", null);
			}

			// This must run before RSAUtil.encrypt or decrypt, which log through the logger that
			// this call assigns.
			RSAUtil.init();

			// read keystore and keys
			String keystorePassword = confBean.getKeystorePassword();

			// With a null or blank path no keystore is loaded, and keystore stays null for the key
			// lookups below.
			if (confBean.getPath() != null && confBean.getPath().trim().length() > 0) {
				// A missing file is reported with the action label and the path, instead of
				// leaving it to fail when the file stream is opened.
				if (!new File(confBean.getPath()).exists()) {
					logger.error(MessageFormat.format(bundle.getString("general_file_not_found"), MDC.getActionLabel(), confBean.getPath()));
					status.setError();
					return X4DocumentFactory.createX4Document("File not found.", "UTF-8", null);
				}
				// A null keystore password is passed on as null, which KeyStore.load accepts by
				// skipping the integrity check.
				if (keystorePassword != null) {
					keystore = RSAUtil.loadKeyStore(confBean.getPath(),
							keystorePassword.toCharArray());
				} else {
					keystore = RSAUtil.loadKeyStore(confBean.getPath(), null);
				}
			}

			String keyType = confBean.getKeyType();
			String alias = confBean.getAlias();
			String privatePassword = confBean.getPrivatePassword();

			// Only the exact value "private" selects the private key, and that key needs a
			// non-blank password; any other value uses the public key from the certificate stored
			// under the alias.
			if (keyType.equals("private")) {
				if (privatePassword != null
						&& privatePassword.trim().length() > 0) {
					privateKey = RSAUtil.getPrivateKey(keystore, alias,
							privatePassword.toCharArray());
				} else {
					logger.error(bundle.getString("no_password_for_private_key"));
					status.setError();
					return X4DocumentFactory.createX4Document(
							"No password.", "UTF-8", null);
				}

				// RSAUtil.decrypt returns null when the cipher raises
				// ArrayIndexOutOfBoundsException, and that null becomes a "No result." error
				// document here.
				byte[] decryptedMessage = RSAUtil.decrypt(message,
						privateKey);

				if (decryptedMessage != null) {
					output = X4DocumentFactory.createX4Document(
							decryptedMessage, null, "application/octet-stream");
				} else {
					status.setError();
					return X4DocumentFactory.createX4Document(
							"No result.", "UTF-8", null);
				}

			} else {
				// The public key needs no password, because it is taken from the certificate
				// stored under the alias.
				PublicKey publicKey = RSAUtil.getPublicKey(keystore, alias);
				byte[] decryptedMessage = RSAUtil.decrypt(message,
						publicKey);
				if (decryptedMessage != null) {
					output = X4DocumentFactory.createX4Document(
							decryptedMessage, null, "application/octet-stream");
				} else {
					status.setError();
					return X4DocumentFactory.createX4Document(
							"No result.", "UTF-8", null);
				}
			}

		} catch (Exception e) {
			// Any exception from keystore loading, key lookup or the cipher ends up here, and the
			// returned document's text is the exception's toString().
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(),
					"UTF-8", null);
		}
		return output;
	}

	/**
	 * Uses the same validation, keystore loading and key selection as doDecrypt; only the cipher
	 * call differs.
	 */
	public X4Document doEncrypt(final X4Document input) {
		Key privateKey = null;
		KeyStore keystore = null;
		X4Document output = null;

		try {

			if (input == null) {
				logger.error(bundle.getString("general_no_input"));
				status.setError();
				return X4DocumentFactory.createX4Document("No input.",
						"UTF-8", null);
			}

			byte[] message = input.getAsByteArray();

			if (message == null || message.length < 1) {
				logger.error(bundle.getString("general_no_input"));
				status.setError();
				return X4DocumentFactory.createX4Document(
						"Empty message.", "UTF-8", null);
			}

			RSAUtil.init();

			// read keystore and keys
			String keystorePassword = confBean.getKeystorePassword();

			if (confBean.getPath() != null && confBean.getPath().trim().length() > 0) {
				if (!new File(confBean.getPath()).exists()) {
					logger.error(MessageFormat.format(bundle.getString("general_file_not_found"), MDC.getActionLabel(), confBean.getPath()));
					status.setError();
					return X4DocumentFactory.createX4Document("File not found.", "UTF-8", null);
				}
				if (keystorePassword != null) {
					keystore = RSAUtil.loadKeyStore(confBean.getPath(),
							keystorePassword.toCharArray());
				} else {
					keystore = RSAUtil.loadKeyStore(confBean.getPath(), null);
				}
			}

			String keyType = confBean.getKeyType();
			String alias = confBean.getAlias();
			String privatePassword = confBean.getPrivatePassword();

			if (keyType.equals("private")) {
				if (privatePassword != null
						&& privatePassword.trim().length() > 0) {
					privateKey = RSAUtil.getPrivateKey(keystore, alias,
							privatePassword.toCharArray());
				} else {
					logger.error(bundle.getString("no_password_for_private_key"));
					status.setError();
					return X4DocumentFactory.createX4Document(
							"No password.", "UTF-8", null);
				}

				// With keyType "private" the message is encrypted with the private key, so the
				// matching public key is what decrypts it.
				byte[] encryptedMessage = RSAUtil.encrypt(message, privateKey);

				if (encryptedMessage != null) {
					output = X4DocumentFactory.createX4Document(
							encryptedMessage, null, "application/octet-stream");
				} else {
					status.setError();
					return X4DocumentFactory.createX4Document(
							"No result.", "UTF-8", null);
				}

			} else {
				PublicKey publicKey = RSAUtil.getPublicKey(keystore, alias);
				// RSA with PKCS#1 padding limits the message to the key length in bytes minus 11,
				// for example 245 bytes for a 2048-bit key; longer input fails and ends in an
				// error document.
				byte[] encryptedMessage = RSAUtil.encrypt(message, publicKey);
				if (encryptedMessage != null) {
					output = X4DocumentFactory.createX4Document(
							encryptedMessage, null, "application/octet-stream");
				} else {
					status.setError();
					return X4DocumentFactory.createX4Document(
							"No result.", "UTF-8", null);
				}
			}

		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
		return output;
	}

}
