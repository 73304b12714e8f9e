/*
 * Static RSA helpers over the JCE: they load a JCEKS keystore, fetch a key by alias, and run
 * RSA/ECB/PKCS1Padding in either direction, on raw bytes or on strings carried as MIME Base64.
 * init must be called first, because it assigns the logger that every encrypt and decrypt uses; it
 * also registers the Bouncy Castle provider. Keystore and key errors propagate as exceptions. In
 * the cipher, only an ArrayIndexOutOfBoundsException is caught; it is logged and turned into a
 * null result.
 */
package de.lanritro.integration.adapter.rsa;

import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAUtil {
	protected static final String ALGORITHM = "RSA";

	/**
	 * This stays null until init runs.
	 */
	protected static Logger logger;

	private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	private RSAUtil() {
	}

	/**
	 * The adapter calls this on every operation; Security.addProvider returns -1 without adding
	 * anything when a provider of the same name is already installed, so the provider is
	 * registered only once.
	 */
	public static void init() {
		Security.addProvider(new BouncyCastleProvider());
		logger = Logger.getLogger(RSAUtil.class);
	}

	public static KeyStore loadKeyStore(String filePath, char[] password)
			throws Exception {
		KeyStore keystore = null;

		keystore = KeyStore.getInstance("JCEKS");
		FileInputStream in = new FileInputStream(filePath);
		try {
			// The stream is closed in finally whether load succeeds or throws, for example on a
			// wrong password.
			keystore.load(in, password);
		} finally {
			in.close();
		}
		return keystore;
	}

	public static PublicKey getPublicKey(KeyStore keystore, String alias)
			throws Exception {
		Certificate cert = null;
		cert = keystore.getCertificate(alias);
		return cert.getPublicKey();
	}

	public static Key getPrivateKey(KeyStore keystore, String alias, char[] privateKeyPassword)
			throws Exception {
		Key privateKey = null;
		// A wrong password makes getKey throw UnrecoverableKeyException, which passes to the
		// caller.
		privateKey = keystore
				.getKey(alias, privateKeyPassword);

		return privateKey;
	}

	public static byte[] encrypt(byte[] text, Key key) throws Exception {
		byte[] cipherText = (byte[]) null;
		Cipher cipher = null;

		try {
			// No provider is named, so the highest-priority provider that offers this
			// transformation is used; addProvider in init appends Bouncy Castle after the
			// providers already installed.
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

			if (logger.isDebugEnabled()) {
				logger.debug("\nProvider is: " + cipher.getProvider().getInfo());
				logger.debug("\nStart encryption with public key");
			}

			cipher.init(Cipher.ENCRYPT_MODE, key);

			cipherText = cipher.doFinal(text);

		} catch (ArrayIndexOutOfBoundsException ex) {
			// Only this exception type is mapped to a null result; any other cipher failure
			// propagates to the caller.
			logger.error(MessageFormat.format(bundle.getString("too_much_data_for_rsa"), ex.getMessage(), new Integer(cipher.getBlockSize())));
			return null;
		}

		return cipherText;
	}

	public static String encrypt(String text, Key key) throws Exception {
		String encryptedText = null;

		// The string is encoded as UTF-8 before encryption, and the cipher bytes come back as MIME
		// Base64 text.
		byte[] cipherText = encrypt(text.getBytes("UTF8"), key);

		encryptedText = encodeBASE64(cipherText);

		logger.debug("Enctypted text is: " + encryptedText);

		return encryptedText;

	}

	public static byte[] decrypt(byte[] text, Key key) throws Exception {
		byte[] dectyptedText = (byte[]) null;
		Cipher cipher = null;

		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

			logger.debug("Start decryption");
			cipher.init(Cipher.DECRYPT_MODE, key);

			dectyptedText = cipher.doFinal(text);

		} catch (ArrayIndexOutOfBoundsException ex) {
			logger.error(MessageFormat.format(bundle.getString("too_much_data_for_rsa"), ex.getMessage(), new Integer(cipher.getBlockSize())));
			return null;
		}

		return dectyptedText;
	}

	public static String decrypt(String text, Key key) throws Exception {
		byte[] dectyptedText = decrypt(decodeBASE64(text), key);

		// The decrypted bytes are read back as UTF-8, which mirrors the string form of encrypt.
		String result = new String(dectyptedText, "UTF8");

		// the plaintext itself is not logged
		logger.debug("Decrypted text length is: " + result.length());
		return result;
	}

	private static String encodeBASE64(byte[] bytes) {
		// The MIME encoder breaks its output into lines of 76 characters; the MIME decoder ignores
		// those line breaks and any other characters outside the Base64 alphabet.
		return Base64.getMimeEncoder().encodeToString(bytes);
	}

	private static byte[] decodeBASE64(String text) throws IOException {
		return Base64.getMimeDecoder().decode(text);
	}

}
