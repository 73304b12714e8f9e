/*
 * Holds the WS-Security settings as plain strings and derives other forms from some of them: the
 * parts text becomes Part objects through SimpleLexer and SimpleParser, the key type name becomes
 * an int, and the keystore fields become a Properties set keyed for the WSS4J Merlin crypto
 * provider. checkParameters reports parse errors in the parts definition as an
 * IllegalArgumentException with a localized message. parseParts returns null on the same errors,
 * so callers validate first and then parse again. Setters do not check values.
 */
package de.lanritro.integration.adapter.wssecurity;

import de.lanritro.integration.adapter.wssecurity.parts.Part;
import de.lanritro.integration.adapter.wssecurity.parts.SimpleLexer;
import de.lanritro.integration.adapter.wssecurity.parts.SimpleParser;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Properties;

public class Configuration {
	private static final ResourceBundle bundle=ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	private String cryptoProviderClass;
	private String encodingAlgorithm;
	private String canonicalization;
	private String keyEncodingAlgorithm;
	private String keyType;
	private String signatureAlgorithm;
	private String actor;
	/**
	 * Also used by the adapter as the user name of the username token.
	 */
	private String keyAlias;
	/**
	 * Used in several places by the adapter: as the key password for signing and encryption, as
	 * the username token password, and as the answer to every password callback during decoding.
	 */
	private String keyPassword;
	/**
	 * Text definition of the message parts to sign or encrypt; null or blank means no parts.
	 */
	private String parts;
	/**
	 * Set as the embedded key name when encrypting; a blank value leaves it unset.
	 */
	private String embededName;
	// Properties
	private String keystoreType;
	private String keystorePassword;
	private String keystoreAlias;
	private String aliasPassword;
	private String keystoreFile;

	/**
	 * Only the parts definition is validated, and the original error is kept as the cause of the
	 * thrown exception.
	 */
	public void checkParameters(String action) throws Exception {
		try {
			parsePartsInternal();
		} catch(Exception e) {
			Exception ex=new IllegalArgumentException(MessageFormat.format(bundle.getString("wssadapter_wrong_parts_definition"),new Object[] {e.getMessage()}));
			ex.initCause(e);
			throw(ex);
		}
	}

	private Part[] parsePartsInternal() throws Exception {
		// Blank or whitespace-only text gives null rather than an empty array, so callers must
		// test for null.
		if (parts==null || parts.trim().length()<1) {
			return null;
		}		
		SimpleLexer lexer=new SimpleLexer(new StringReader(parts));
		SimpleParser parser=new SimpleParser(lexer);
		// parts() runs the grammar over the whole text, and getParts is read only after it
		// completes.
		parser.parts();
		return parser.getParts();
	}
	
	public Part[] parseParts() {
		try {
			return(parsePartsInternal());
		} catch(Exception e) {
			// A malformed definition returns the same null as no definition, so only
			// checkParameters can report the parse error.
			return(null);
		}
	}
	public Properties getProviderProperties() {
		// Properties rejects null values, so all five keystore fields must be set before this is
		// called, or put throws NullPointerException.
		Properties props=new Properties();
		props.put("org.apache.ws.security.crypto.merlin.keystore.type",keystoreType);
		props.put("org.apache.ws.security.crypto.merlin.keystore.password",keystorePassword);
		props.put("org.apache.ws.security.crypto.merlin.keystore.alias",keystoreAlias);
		props.put("org.apache.ws.security.crypto.merlin.alias.password",aliasPassword);
		props.put("org.apache.ws.security.crypto.merlin.file",keystoreFile);
		return(props);
	}	
	public String getParts() {
		return parts;
	}
	public void setParts(String parts) {
		this.parts = parts;
	}
	/**
	 * Matching is exact and case-sensitive: "ISSUER_SERIAL" gives 2, "BST_DIRECT_REFERENCE" 1,
	 * "SKI_KEY_IDENTIFIER" 4, and any other text, including null or "issuer_serial", gives 3.
	 */
	public int getKeyTypeInt() {
		if ("ISSUER_SERIAL".equals(getKeyType())) {
			return 2;
		}
		if ("BST_DIRECT_REFERENCE".equals(getKeyType())) {
			return 1;
		}
		if ("SKI_KEY_IDENTIFIER".equals(getKeyType())) {
			return 4;
		}
		return 3;
	}
	public String getKeyType() {
		return keyType;
	}
	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}
	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getCryptoProviderClass() {
		return cryptoProviderClass;
	}

	public void setCryptoProviderClass(String cryptoProviderClass) {
		this.cryptoProviderClass = cryptoProviderClass;
	}

	public String getAliasPassword() {
		return aliasPassword;
	}

	public void setAliasPassword(String aliasPassword) {
		this.aliasPassword = aliasPassword;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}

	public void setKeystoreAlias(String keystoreAlias) {
		this.keystoreAlias = keystoreAlias;
	}

	public String getKeystoreFile() {
		return keystoreFile;
	}

	public void setKeystoreFile(String keystoreFile) {
		this.keystoreFile = keystoreFile;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public void setKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}

	public String getEncodingAlgorithm() {
		return encodingAlgorithm;
	}

	public void setEncodingAlgorithm(String encodingAlgorithm) {
		this.encodingAlgorithm = encodingAlgorithm;
	}

	public String getCanonicalization() {
		return canonicalization;
	}

	public void setCanonicalization(String encodingCanonicalization) {
		this.canonicalization = encodingCanonicalization;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}
	public String getKeyEncodingAlgorithm() {
		return keyEncodingAlgorithm;
	}

	public void setKeyEncodingAlgorithm(String keyEncodingAlgorithm) {
		this.keyEncodingAlgorithm = keyEncodingAlgorithm;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
	public String getEmbededName() {
		return embededName;
	}

	public void setEmbededName(String embededName) {
		this.embededName = embededName;
	}
	
	

}
