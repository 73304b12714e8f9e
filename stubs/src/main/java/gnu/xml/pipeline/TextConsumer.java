/* Stand-in for gnu.xml.pipeline.TextConsumer of GNU JAXP, which no Maven registry serves: a small working replacement holding only the members the project calls. */
package gnu.xml.pipeline;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A ContentHandler that writes the events it gets as XML text. Empty elements are written
 * as &lt;name/&gt;; prefix mappings become xmlns attributes of the next element. The output
 * is flushed, not closed, at endDocument.
 */
public class TextConsumer implements ContentHandler {

	private Writer out;
	private String encoding;
	private boolean tagOpen = false;
	private List prefixes = new ArrayList();

	/**
	 * Writes characters as they are; the declaration names no encoding.
	 */
	public TextConsumer(Writer out) {
		this.out = out;
	}

	/**
	 * Writes UTF-8 and declares it.
	 */
	public TextConsumer(OutputStream out) throws IOException {
		this.out = new OutputStreamWriter(out, "UTF-8");
		this.encoding = "UTF-8";
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void startDocument() throws SAXException {
		tagOpen = false;
		prefixes.clear();
		write(encoding == null ? "<?xml version=\"1.0\"?>\n"
				: "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
	}

	public void endDocument() throws SAXException {
		closeTag();
		write("\n");
		try {
			out.flush();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		prefixes.add(prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix);
		prefixes.add(uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException {
		closeTag();
		StringBuffer buf = new StringBuffer("<").append(name(localName, qName));
		for (int i = 0; i < prefixes.size(); i += 2) {
			String attName = (String) prefixes.get(i);
			if (atts == null || atts.getIndex(attName) < 0)
				attribute(buf, attName, (String) prefixes.get(i + 1));
		}
		prefixes.clear();
		for (int i = 0; atts != null && i < atts.getLength(); i++)
			attribute(buf, name(atts.getLocalName(i), atts.getQName(i)), atts.getValue(i));
		write(buf.toString());
		tagOpen = true;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (tagOpen) {
			tagOpen = false;
			write("/>");
		} else {
			write("</" + name(localName, qName) + ">");
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		closeTag();
		write(escape(new String(ch, start, length), false));
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		closeTag();
		write(new String(ch, start, length));
	}

	public void processingInstruction(String target, String data) throws SAXException {
		closeTag();
		write("<?" + target + (data == null || data.length() == 0 ? "" : " " + data) + "?>");
	}

	public void skippedEntity(String name) throws SAXException {
	}

	private void closeTag() throws SAXException {
		if (tagOpen) {
			tagOpen = false;
			write(">");
		}
	}

	private static String name(String localName, String qName) {
		return qName == null || qName.length() == 0 ? localName : qName;
	}

	private static void attribute(StringBuffer buf, String name, String value) {
		buf.append(' ').append(name).append("=\"").append(escape(value, true)).append('"');
	}

	private static String escape(String s, boolean attribute) {
		if (s == null)
			return "";
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '\r': buf.append("&#13;"); break;
			case '"': buf.append(attribute ? "&quot;" : "\""); break;
			case '\n': buf.append(attribute ? "&#10;" : "\n"); break;
			case '\t': buf.append(attribute ? "&#9;" : "\t"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	private void write(String s) throws SAXException {
		try {
			out.write(s);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

}
