package de.lanritro.integration.adapter.edifact;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reader for reading EDIFACT messages.
 */
public class EdifactReader {
	// takes care that an input stream is properly parsed and returns it's structure as EdifactFile including all data contained in.
	private Map<String, Charset> charsetmap = new HashMap<String, Charset>();
	private Character componentSeparator;
	private Character dataSeparator;
	private Character decimalSeparator;
	private Character releaseIndicator;
	private Character segmentTerminator;

	public EdifactReader() {
		charsetmap.put("UNOA", Charset.forName("US-ASCII"));
		charsetmap.put("UNOB", Charset.forName("US-ASCII"));
		charsetmap.put("UNOC", Charset.forName("ISO-8859-1"));
		charsetmap.put("UNOD", Charset.forName("ISO-8859-2"));
		charsetmap.put("UNOE", Charset.forName("ISO-8859-5"));
		charsetmap.put("UNOF", Charset.forName("ISO-8859-7"));
		// assume UNA not present
		componentSeparator = ':';
		dataSeparator = '+';
		decimalSeparator = ',';
		releaseIndicator = '?';
		segmentTerminator = '\'';
	}

	/**
	 * @param is
	 *            the inputstream for reading, must contain the message including UNB and - UNZ segments, UNA is optional.
	 * @return EdifactFile containing the segments, components, data and all "not data" characters
	 * @throws IOException
	 *             from reading
	 * @throws Exception
	 *             when missing first 2 tags (UN) or UNB tag
	 */
	public EdifactFile read(InputStream is) throws IOException, Exception {
		// The header is read as UNOA (US-ASCII), because the real codeset is only known once the
		// UNB segment has been read.
		CharacterIterator iterator = new CharacterIterator(is, charsetmap.get("UNOA"));
		// Result shape: segments hold data elements, and data elements hold components (strings).
		List<List<List<String>>> segments = new ArrayList<List<List<String>>>();
		List<List<String>> data = new ArrayList<List<String>>();
		List<String> components = new ArrayList<String>();
		StringBuilder builder = new StringBuilder(100);
		builder.append(iterator.next());
		builder.append(iterator.next());
		String text = builder.toString();
		// The first two characters must be "UN", whether or not a UNA segment follows.
		if (!"UN".equals(text)) {
			throw new Exception("not an UN/EDIFACT interchange");
		}
		builder.append(iterator.next());
		text = builder.toString();
		// assume UNA not present
		componentSeparator = ':';
		dataSeparator = '+';
		decimalSeparator = ',';
		releaseIndicator = '?';
		segmentTerminator = '\'';
		// UNA gives six service characters in fixed order: component, data, decimal, release, one
		// filler, terminator. They replace these defaults.
		if ("UNA".equals(text)) {
			componentSeparator = iterator.next();
			dataSeparator = iterator.next();
			decimalSeparator = iterator.next();
			releaseIndicator = iterator.next();
			iterator.next(); // one character filler
			segmentTerminator = iterator.next();
			// After UNA, the next three characters must be the UNB tag, so the builder starts
			// over.
			builder = new StringBuilder(100);
			builder.append(iterator.next());
			builder.append(iterator.next());
			builder.append(iterator.next());
		}
		// Without UNA, the builder still holds the three characters already read. Either way,
		// "UNB" stays in the builder and becomes the first component of the first segment.
		text = builder.toString();
		if (!"UNB".equals(text)) {
			throw new Exception("not an UN/EDIFACT interchange");
		}
		// All five service characters are passed to the iterator, including the decimal separator.
		Set<Character> filter = new HashSet<Character>();
		filter.add(componentSeparator);
		filter.add(dataSeparator);
		filter.add(decimalSeparator);
		filter.add(releaseIndicator);
		filter.add(segmentTerminator);
		iterator.setFilter(filter);
		while (iterator.hasNext()) {
			Character current = iterator.next();
			// On a terminator, the pending text closes the component, the component closes the
			// data element, and the data element closes the segment.
			if (segmentTerminator.equals(current)) {
				// whole segment done
				components.add(builder.toString());
				builder = new StringBuilder();
				data.add(components);
				components = new ArrayList<String>();
				segments.add(data);
				// After UNB, decoding switches to its codeset, the first component of the second
				// element. For example, "UNB+UNOC:3" switches to ISO-8859-1. An unknown code falls
				// back to US-ASCII.
				if (isUNB(data)) {
					String codeset = data.get(1).get(0);
					Charset newCharset = charsetmap.get(codeset);
					if (newCharset == null) {
						newCharset = charsetmap.get("UNOA");
					}
					iterator.setCharset(newCharset);
				}
				data = new ArrayList<List<String>>();
			} else if (dataSeparator.equals(current)) {
				// new data part
				components.add(builder.toString());
				builder = new StringBuilder();
				data.add(components);
				components = new ArrayList<String>();
			} else if (componentSeparator.equals(current)) {
				// new component
				components.add(builder.toString());
				builder = new StringBuilder();
			} else if (releaseIndicator.equals(current)) {
				// escape char follows, dont quote this
				builder.append(iterator.next());
			} else {
				// just a normal char
				builder.append(current);
			}
		}
		EdifactFile es = new EdifactFile();
		es.setComponentSeparator(componentSeparator);
		es.setDataSeparator(dataSeparator);
		es.setDecimalSeparator(decimalSeparator);
		es.setReleaseIndicator(releaseIndicator);
		es.setSegmentTerminator(segmentTerminator);
		es.setSegments(segments);
		return es;
	}

	/**
	 * The tag is the first component of the first element. Both always exist here, because a
	 * component is added before every element is closed.
	 */
	private boolean isUNB(List<List<String>> data) {
		String tag = data.get(0).get(0);
		return "UNB".equals(tag);
	}

}
