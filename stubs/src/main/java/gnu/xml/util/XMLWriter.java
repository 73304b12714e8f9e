/* Stand-in for gnu.xml.util.XMLWriter of GNU JAXP, which no Maven registry serves: the XML-writing ContentHandler of this stub package is TextConsumer, so XMLWriter is that writer under the name its callers use. */
package gnu.xml.util;

import gnu.xml.pipeline.TextConsumer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes the SAX events it gets as UTF-8 XML text to the stream.
 */
public class XMLWriter extends TextConsumer {

	public XMLWriter(OutputStream out) throws IOException {
		super(out);
	}

	/**
	 * Writes the events to the writer, whose encoding the caller chose; the declaration names none.
	 */
	public XMLWriter(Writer out, String encoding) {
		super(out);
	}
}
