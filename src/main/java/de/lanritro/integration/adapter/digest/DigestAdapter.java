/*
 * Computes a digest or checksum over the full byte stream of an input document and returns it as
 * the text of a new digest element whose type attribute names the algorithm. The algorithm comes
 * from the configuration bean, so init and getConfigurationBean must both be called before
 * doCalculate. The value CRC selects CRC32, ADLER selects Adler-32, and any other value is passed
 * to MessageDigest. On any failure the shared status is set to error and a document holding the
 * exception text is returned instead.
 */
package de.lanritro.integration.adapter.digest;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 	This adapter calculates a message digest or CRC/Adler checksum from the input document.
 *
 */
public class DigestAdapter implements Adapter {
	private Status status;
	/**
	 * Replaced by a fresh bean on every getConfigurationBean call, so settings apply only to the
	 * bean most recently handed out.
	 */
	private ConfigurationBean confBean;
	private static final Logger logger = Logger.getLogger(DigestAdapter.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");
	
	public void cleanup() throws AdapterException {
		//do nothing
	}

	public Object getConfigurationBean() {
		confBean= new ConfigurationBean();
		return confBean; 
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status=status;
	}
	
	public X4Document doCalculate(X4Document input) {
		MessageDigest algorithm=null;
		StringBuffer hexString = new StringBuffer();
		Document doc=null;
		
		try {
			//create document to return
			doc=DocumentHelper.parseText("<digest/>");
			Element root=doc.getRootElement();
			
			root.addAttribute("type", confBean.getAlgorithm());

			BufferedInputStream bis=new BufferedInputStream(input.getAsInputStream());
			//create the digest 
			String alg=confBean.getAlgorithm();
			// The match is case-sensitive: "crc" is not caught here and falls through to
			// MessageDigest. Long.toHexString drops leading zeros, so a checksum of 0x0a1b2c3d
			// becomes "a1b2c3d".
			if (alg!=null && alg.equals("CRC")) {
				root.setText(Long.toHexString(doChecksumCRC(bis)));
			}
			else if (alg!=null && alg.equals("ADLER")) {
				root.setText(Long.toHexString(doChecksumAdler(bis)));
			}
			else {
				algorithm = MessageDigest.getInstance(alg);
				DigestInputStream dis= new DigestInputStream(bis,algorithm);
				//read through the stream
				while(dis.read()!=-1){}
				// digest() completes the hash. Each byte is then written as two hex characters, so
				// a 16-byte result gives 32 characters.
				byte[] digest=algorithm.digest();
				int digestLength=digest.length;
				for(int i=0;i<digestLength;i++) {
					hexString.append(hexDigit(digest[i]));
				}
				root.setText(hexString.toString());
			}
		} catch(NoSuchAlgorithmException e){
			logger.error(MessageFormat.format(bundle.getString("no_such_algorithm"), e.getMessage()));
			status.setError();
			// The failure document holds only the exception text, not a digest element.
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		} catch (Exception exc) {
			LogHelper.generalError(exc);
			status.setError();
			return X4DocumentFactory.createX4Document(exc.toString(),"UTF-8",null);
		}
		return X4DocumentFactory.createX4Document(doc);
	}

	/**
	 * Converts a byte to a two-character lowercase hex string
	 */
	private static String hexDigit(byte x) {
		StringBuffer sb=new StringBuffer();
		char c;
		//first nibble
		c=(char)((x>>4)&0xf);
		if(c>9) {
			c=(char)((c-10)+'a');
		}else {
			c=(char)(c+'0');
		}
		sb.append(c);
		//second nibble
		c=(char)(x&0xf);
		if(c>9) {
			c=(char)((c-10)+'a');
		}else {
			c=(char)(c+'0');
		}
		sb.append(c);
		return sb.toString();
	}

	public static long doChecksumAdler(InputStream input) throws Exception {
		long checksum = 0;
		CheckedInputStream cis = null;
		// Compute Adler-32 checksum
		cis = new CheckedInputStream(input, new Adler32());
		byte[] buf = new byte[128];
		// read returns -1 only at end of stream. The CheckedInputStream updates the Adler-32 value
		// on every read, so the loop body can stay empty.
		while(cis.read(buf) >= 0) {
		}
		// getValue holds the unsigned 32-bit checksum in a long, so the value is never negative.
		checksum = cis.getChecksum().getValue();
		return checksum;
	}

	public static long doChecksumCRC(InputStream input) throws Exception {
		long checksum = 0;
		CheckedInputStream cis = null;
		// Compute CRC32 checksum
		cis = new CheckedInputStream(input, new CRC32());
		byte[] buf = new byte[128];
		while(cis.read(buf) >= 0) {
		}
		checksum = cis.getChecksum().getValue();
		return checksum;
	}
	
}
