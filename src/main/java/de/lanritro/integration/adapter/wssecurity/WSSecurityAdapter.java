/*
 * Applies WS-Security processing to SOAP envelopes carried as X4Documents, using WSS4J builders
 * set up from the Configuration bean. Each do method parses its input through
 * getDocumentFromInput, which also validates the parts definition. It then inserts a security
 * header, runs one builder or, for decoding, the security engine, and writes the result back as a
 * UTF-8 text/xml document. init must run before any do method because failures call
 * status.setError(), and on failure the methods return either null or a document holding error
 * text with no content type.
 */
package de.lanritro.integration.adapter.wssecurity;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.wssecurity.parts.Part;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.Message;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.log4j.Logger;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.apache.ws.security.message.WSSecEncrypt;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.message.WSSecTimestamp;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSSecurityAdapter implements Adapter,CallbackHandler {

	private static Logger logger=Logger.getLogger(WSSecurityAdapter.class);
	private static final ResourceBundle bundle=ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Set by init and dereferenced on every failure path.
	 */
	private Status status;
	/**
	 * Handed out by getConfigurationBean and read again on each operation, so changes made between
	 * calls apply to the next call.
	 */
	private Configuration config=new Configuration();

	public void cleanup() throws AdapterException {
	}

	public Object getConfigurationBean() {
		return(config);
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status=status;
	}

	/**
	 * Adds only an timestamp
	 */
	public X4Document doAddTimestamp(X4Document input) {
		// On an input or configuration failure this returns a document with a fixed message, while
		// doEncode returns null in the same case.
		Document envelope=getDocumentFromInput(input,"Encode");
		if (envelope==null) {
			return X4DocumentFactory.createX4Document("No envelope.","UTF-8",null);
		}
		WSSecHeader secHeader = new WSSecHeader();
		// The header has to exist before the timestamp is built, so that prependToHeader has a
		// header to attach to.
		secHeader.insertSecurityHeader(envelope);
		WSSecTimestamp timestamp=null;
		timestamp=new WSSecTimestamp();
		timestamp.prepare(envelope);
    
		// Try to communicate the timestamp 
		timestamp.prependToHeader(secHeader);
		return X4DocumentFactory.createX4Document(w3cDocToString(envelope),"UTF-8","text/xml");
	}
	/**
	 * Encodes an SOAP Envelope
	 */
	public X4Document doEncode(X4Document input) {
		Document envelope=getDocumentFromInput(input,"Encode");
		if (envelope==null) {
			return(null);
		}
		Crypto crypto=createCrypto();
		WSSecEncrypt builder=new WSSecEncrypt();
		// Keytype and password
		if (config.getKeyPassword()==null || config.getKeyPassword().trim().length()<1) {
			// A blank or missing password sets the alias alone rather than passing an empty
			// password.
			builder.setUserInfo(config.getKeyAlias());
		} else {
			builder.setUserInfo(config.getKeyAlias(),config.getKeyPassword());
		}
		// ISSUER_SERIAL,BST_DIRECT_REFERENCE,SKI_KEY_IDENTIFIER
		if (config.getKeyType()!=null && config.getKeyType().trim().length()>0) {
			// Blank types are skipped, so the builder keeps its own default instead of
			// getKeyTypeInt's fallback of 3.
			builder.setKeyIdentifierType(config.getKeyTypeInt());
		}
		// The optional settings below follow the same rule: only non-blank values override the
		// builder defaults.
		if (config.getKeyEncodingAlgorithm()!=null && config.getKeyEncodingAlgorithm().trim().length()>0) {
			builder.setKeyEnc(config.getKeyEncodingAlgorithm());
		}
		if (config.getEncodingAlgorithm()!=null && config.getEncodingAlgorithm().trim().length()>0) {
			builder.setSymmetricEncAlgorithm(config.getEncodingAlgorithm());
		}
		if (config.getCanonicalization()!=null && config.getCanonicalization().trim().length()>0) {
			builder.setEncCanonicalization(config.getCanonicalization());
		}
		if (config.getEmbededName()!=null && config.getEmbededName().trim().length()>0) {
			builder.setEmbeddedKeyName(config.getEmbededName());			
		}
		// Set parts of the document
		Part[] parts=config.parseParts();
		// Without parts the builder keeps its own default selection; unlike doSign, no explicit
		// Body part is added.
		if (parts!=null) {
			Vector p=new Vector();
			for(int i=0;i<parts.length;i++) {
				// Each Part becomes a WSEncryptionPart built from its element name, namespace and
				// encryption method.
				p.add(new WSEncryptionPart(
						parts[i].getElementName(),
						parts[i].getNamespace(),
						parts[i].getEncryptionmethod()));
			}
			builder.setParts(p);
		}
    WSSecHeader secHeader = new WSSecHeader();
    // Inserted after the builder is configured but before build, which writes into this header.
    secHeader.insertSecurityHeader(envelope);
		try {
			Document encryptedDoc=builder.build(envelope,crypto,secHeader);
			return(X4DocumentFactory.createX4Document(w3cDocToString(encryptedDoc),"UTF-8","text/xml"));
		} catch(WSSecurityException e) {
			// The error is logged with the bundle message and flagged on the status, and the
			// exception text is returned as content with a null content type.
			logger.error(MessageFormat.format(bundle.getString("wssadapter_unable_encrypt"),new Object[] {e.getMessage()}),e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}
	}

	/**
	 * Creates an soap envelope signature
	 */
	public X4Document doSign(X4Document input) {
		Document envelope=getDocumentFromInput(input,"Sign");
		if (envelope==null) {
			return(null);
		}
		Crypto crypto=createCrypto();
		// Unlike doEncode, alias and password are always passed together, even when the password
		// is blank.
		WSSecSignature sign = new WSSecSignature();
		// Keytype and password
		sign.setUserInfo(config.getKeyAlias(),config.getKeyPassword());
    WSSecHeader secHeader = new WSSecHeader();
		secHeader.insertSecurityHeader(envelope);
		// Check for parts
		Part[] parts=config.parseParts();
		Vector partsVector=new Vector();
		// A null or an empty parts array falls back to signing the content of the SOAP 1.1 Body.
		if (parts!=null && parts.length>0) {
			for(int i=0;i<parts.length;i++) {
				partsVector.add(new WSEncryptionPart(
						parts[i].getElementName(),
						parts[i].getNamespace(),
						parts[i].getEncryptionmethod()));
			}
		} else {
			partsVector.add(new WSEncryptionPart(
				"Body",
				"http://schemas.xmlsoap.org/soap/envelope/",
				"Content"));			
		}
		// Look for already generated timestamps
		NodeList timestamps=envelope.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd","Timestamp");
		// Every wsu:Timestamp already in the envelope is added to the signed parts by its wsu:Id,
		// so calling doAddTimestamp before doSign puts the timestamp under the signature.
		if (timestamps.getLength()>0) {
			for(int i=0;i<timestamps.getLength();i++) {
				Element t=(Element)timestamps.item(i);
				Attr id=t.getAttributeNodeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd","Id");
				// A timestamp without a wsu:Id cannot be referenced, so it is left unsigned.
				if (id==null) {
					logger.debug("Timestamp attribute Id is null");
					continue;
				}
				logger.debug("Got timestamp ... "+id.getValue());
				partsVector.add(new WSEncryptionPart(id.getValue()));
			}
		}
		sign.setParts(partsVector);
		try {
			Document signedEnvelope=sign.build(envelope,crypto,secHeader);
			return(X4DocumentFactory.createX4Document(w3cDocToString(signedEnvelope),"UTF-8","text/xml"));
		} catch(WSSecurityException e) {
			logger.error(MessageFormat.format(bundle.getString("wssadapter_unable_sign"),new Object[] {e.getMessage()}),e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}		
	}

	/**
	 * Uncrypts an soap document
	 */
	public X4Document doDecode(X4Document input) {
		Document envelope=getDocumentFromInput(input,"Decode");
		if (envelope==null) {
			return X4DocumentFactory.createX4Document("No envelope.","UTF-8",null);
		}
		Crypto crypto=createCrypto();
		try {
			WSSecurityEngine secEngine = new WSSecurityEngine();
			// Passing this as the callback handler lets handle supply the key password. Decryption
			// and verification change the envelope in place, which is why envelope itself is
			// serialized afterwards.
			secEngine.processSecurityHeader(envelope,null,this,crypto);
			return(X4DocumentFactory.createX4Document(w3cDocToString(envelope),"UTF-8","text/xml"));
		} catch(WSSecurityException e) {
			logger.error(MessageFormat.format(bundle.getString("wssadapter_unable_dencrypt"),new Object[] {e.getMessage()}),e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}
	}

	/**
	 * Every WSPasswordCallback gets the same configured key password, whatever identifier it asks
	 * for, and other callback types are ignored instead of raising UnsupportedCallbackException.
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i=0;i<callbacks.length;i++) {
			if (callbacks[i] instanceof WSPasswordCallback) {
				WSPasswordCallback pc=(WSPasswordCallback)callbacks[i];
				pc.setPassword(config.getKeyPassword());				
			}
		}
	}
	/**
	 * Adds a username token with a password digest
	 */
	public X4Document doAddUsernameToken(X4Document input) {
		Document envelope=getDocumentFromInput(input,"AddUsernameToken");
		if (envelope==null) {
			return(null);
		}
		WSSecUsernameToken builder=new WSSecUsernameToken();
		// PasswordDigest sends a hash of the password together with a nonce and creation time,
		// rather than the clear password.
		builder.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest");
		builder.setUserInfo(config.getKeyAlias(),config.getKeyPassword());
    WSSecHeader secHeader = new WSSecHeader();
		secHeader.insertSecurityHeader(envelope);
		// There is no catch here, so runtime errors from build reach the caller without setting
		// the status.
		Document signedDoc=builder.build(envelope,secHeader);
		return(X4DocumentFactory.createX4Document(w3cDocToString(signedDoc),"UTF-8","text/xml"));
	}
	/**
	 * Creates a crypto instance configured with the keystore properties.
	 */
	public Crypto createCrypto() {
		// The provider class is looked up by name and given the five keystore properties from the
		// configuration.
		Properties props=config.getProviderProperties();
		if (props==null) {
			return(CryptoFactory.getInstance(config.getCryptoProviderClass()));
		} else {
			return(CryptoFactory.getInstance(config.getCryptoProviderClass(),props));
		}
	}
	/**
	 * Parses the input document into a <code>SOAPEnvelope</code> document and checks the configuration
	 * 
	 */
	private Document getDocumentFromInput(X4Document input,String action) {
		Document doc=null;
		// The checks run in order: null input, XML parsing, configuration. Each failure logs,
		// flags the status and returns null, so the envelope is parsed even when the configuration
		// later proves invalid.
		if (input==null) {
			logger.error(bundle.getString("general_no_input"));
			status.setError();
			return(null);
		}
		try {
			doc=stringToW3cDocAxis(input.getAsString());
		} catch(Exception e) {
			logger.error(bundle.getString("general_input_xml_not_valid"),e);
			status.setError();
			return(null);
		}
		try {
			// Runs on every call, so a bad parts definition blocks every operation.
			config.checkParameters(action);
		} catch(Exception e) {
			logger.error(MessageFormat.format(bundle.getString("general_configuration_error"),new Object[]{e.getMessage()}));
			logger.debug(e.getMessage(),e);
			status.setError();
			return(null);
		}
		return(doc);
	}
	/**
	 * Creates a W3C dom document with the AXIS engine.
	 * 
	 */
	public static Document stringToW3cDocAxis(String s) throws Exception {
		// The string is handed to Axis as characters, so no byte charset applies. Axis parses the
		// input as a SOAP message, so input that is not an envelope fails here.
		Message message=new Message(s);
		// getAsDocument turns the envelope into a DOM Document that the WSS4J builders can modify.
		SOAPEnvelope unsignedEnvelope=message.getSOAPEnvelope();
		return(unsignedEnvelope.getAsDocument());
	}
	/**
	 * Unlike stringToW3cDocAxis, this accepts any XML; the string becomes bytes in the platform
	 * default charset before parsing.
	 */
	public static Document stringToW3cDoc(String s) throws Exception {
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations to prevent external entity resolution
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
		return(factory.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes())));
	}
	/**
	 * Identity transform of any DOM node to text. On any failure it prints the stack trace and
	 * returns null, which the do methods pass on as document content.
	 */
	public static String w3cDocToString(Node node) {
		try {
            Source source = new DOMSource(node);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.transform(source, result);
            return stringWriter.getBuffer().toString();
		} catch(Exception e) {
			e.printStackTrace();
			return(null);
		}
	}
}
