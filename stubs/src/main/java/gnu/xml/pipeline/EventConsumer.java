/* Stand-in for gnu.xml.pipeline.EventConsumer of GNU JAXP, which no Maven registry serves: a small working replacement holding only the members the project calls. */
package gnu.xml.pipeline;

import org.xml.sax.ContentHandler;

/**
 * One stage of a SAX event pipeline: the handler that takes the events sent to this stage.
 */
public interface EventConsumer {

	/**
	 * GNU JAXP's interface also declares getDTDHandler, getProperty and setErrorHandler.
	 */
	public ContentHandler getContentHandler();
}
