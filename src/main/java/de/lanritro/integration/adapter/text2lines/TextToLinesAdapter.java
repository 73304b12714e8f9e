/*
 * Turns text into an XML document with a Text root and one Line element per selected input line,
 * each tagged with its 1-based lineNo. The configuration's start skips that many leading lines,
 * and count caps how many lines are emitted; a count below 1 means no cap. When nothing is
 * emitted, the status is set to timeout-exceed after being set to ok.
 */
package de.lanritro.integration.adapter.text2lines;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class TextToLinesAdapter implements Adapter {

	private Status status;

	private Configuration cbean = new Configuration();

	public void cleanup() throws AdapterException {
	}

	public Object getConfigurationBean() {
		return cbean;
	}

	public void init(Status statusBean, long actionid) throws AdapterException {
		this.status = statusBean;
	}


	public X4Document doParse(X4Document input) {

		try {
			// Initialisation
	    	DocumentFactory factory = DocumentFactory.getInstance();
	    	Document doc = factory.createDocument();
	    	Element root = doc.addElement( "Text");
	    	String line;
	    	long lineNo = 0;
	    	BufferedReader reader = new BufferedReader( new StringReader (input.getAsString()));
	    	long skip= cbean.getStartAsLong();
	    	long count = cbean.getCountAsLong();
	    	boolean empty = true;
	    	boolean unlimited = false;

	    	// A count of 0, a negative count or an unparsable string all mean that every remaining
	    	// line is taken.
	    	if (count<1) {unlimited = true;}
	    	line= reader.readLine();

			// reading
	    	while (line != null) {
	    		lineNo++;
				if (skip>0) {skip--;}
				else if ((unlimited)||(count>0)) {
					count--;
					empty=false;

					Element lineEle = root.addElement("Line");
					lineEle.addAttribute("lineNo", Long.toString(lineNo));
					lineEle.addText( line);
				}
				// Reading stops once a limited count is used up; in unlimited mode count keeps
				// falling below zero but is never checked.
				if (!unlimited && count<=0) break;
				line= reader.readLine();
	    	}

	    	// close reader
	    	reader.close();

	    	// ok
	    	status.setOk();

	    	// if start beyond length, set status.
	    	if (empty) {
	    		status.setTimeoutExceed();
	    	}

	    	// return document
	    	return X4DocumentFactory.createX4Document(doc);

		}catch (Exception e) {
	        LogHelper.generalError(e);
	        status.setError();
	        return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
	      }

		}

/**
 * Configuration bean
 */
	public static class Configuration {

		private String start;
		private String count;
		private static final Logger logger = Logger.getLogger(Configuration.class);


		public long getCountAsLong() {
			try {
				if (count==null) return 0;
				// Long.decode also accepts hex and octal forms such as 0x10 or 010; a value that
				// doesn't parse is logged at debug level and treated as 0.
				Long val = Long.decode(count);
				if (val == null) return 0;
				return val;
			}catch (NumberFormatException e) {
				if (logger.isDebugEnabled())
					logger.debug("count does not form a long value >"+count+"<", e);
			}
			return 0;
		}

		public long getStartAsLong() {
			try {
				// Parsed the same way as the count; 0 or a negative value skips nothing.
				if (start==null) return 0;
				Long val = Long.decode(start);
				if (val == null) return 0;
				return val;
			}catch (NumberFormatException e) {
				if (logger.isDebugEnabled())
					logger.debug("start does not form a long value >"+start+"<", e);
				e.printStackTrace();
			}
			return 0;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

	}
}
