/*
 * Parses line-based text into a dom4j tree under a Data root. A line whose first word ends in
 * -START opens a child element, and the matching -END line closes it. Any other line becomes an
 * element named by its first word, with the rest of the line as text. A stack of open containers
 * tracks nesting. Mismatched tags and unterminated quotes set an error status but parsing goes on,
 * while exceptions produce an error document instead.
 */
package de.lanritro.integration.adapter.szfreader;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Stack;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The Adapter reads data from *.szf Files.<br>
 */
public class SzfReader implements Adapter {

	private static final String ROOTELEMENT_NAME = "Data";
	private static final String END ="-END";
	private static final String START = "-START";
	private static final Logger logger = Logger.getLogger(SzfReader.class);
	
	// variables
	private final Configuration configuration = new Configuration();
	private Status status;

	public static class Configuration {
	}

	public void init(Status status, long adapterId) throws AdapterException {
		this.status = status;
	}

	public X4Document doRead(X4Document input) {
		X4Document result;
		
		//initialize
		status.setOk();
		
		try {
			String file = input.getAsString();
			// Each line is trimmed below, so a CR from CRLF endings and indentation are dropped,
			// and blank lines are skipped.
			String[] lines = file.split("\n");
			Document result0 = DocumentHelper.createDocument();
			org.dom4j.Element container = result0.addElement(ROOTELEMENT_NAME);
			Stack containterStack = new Stack();
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				line = line.trim(); 
				if (line.length()>0) {
					// The limit of 2 keeps spaces inside the value: Name "John Smith" splits into
					// Name and "John Smith".
					String[] token = line.split("\\s+",2);
					for (int j = 0; j < token.length; j++) {
						// Filtering runs before the suffix checks, so those checks see the
						// filtered tag name.
						token[j] = XML10Support.filterToValidXmlString(token[j]);
					}
					if (token[0].endsWith(START)) {
						String name = token[0].substring(0,token[0].length()-START.length());
						containterStack.push(container);
						container = container.addElement(name );
					} else {
						
						if (token[0].endsWith(END)) {
							String name = token[0].substring(0,token[0].length()-END.length());
							// A mismatch is only logged and the pop still happens, so nesting
							// follows the count of START and END lines; an END with no open START
							// throws EmptyStackException and ends in the error document.
							if (!container.getName().equals(name)) {
								status.setError();
								logger.error("Endtag >"+name+"< does not match " +
								"starttag >"+container.getName()+"< at line "+(i+1));
							}
							container = (org.dom4j.Element)containterStack.pop();
						} else {
							if (token.length>1) {
								if (token[1].startsWith("\"")) {
									// Surrounding quotes are stripped; a value with only an
									// opening quote keeps that quote and flags an error.
									if (token[1].endsWith("\"")) {
										token[1] = token[1].substring(1,token[1].length()-1);
									} else {
										status.setError();
										logger.error("The value of tag "
								                +">"+token[0]+"<"
								                +" at line "
								                +(i+1)
								                + " has no double-quotes at the end"
								                +" >"+token[1]+"<");
									}
								}
								container.addElement(token[0]).addText(token[1]);
							} else {
								// A bare word with no value gives an empty element.
								container.addElement(token[0]);
							}
						}
					}
				}
			}
			
		    result = X4DocumentFactory.createX4Document(result0);
		} catch (Exception e) {
		    LogHelper.generalError(e);
			status.setError();
		    result = X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
		
		return result;
	}
	
	public Object getConfigurationBean() {
		return configuration;
	}
	
	public void cleanup() throws AdapterException {
	}
	
}
