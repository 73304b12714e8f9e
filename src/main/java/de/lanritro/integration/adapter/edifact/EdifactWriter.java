/*
 * Turns an EdifactFile's separators and nested segment lists back into EDIFACT bytes. write checks
 * its arguments and hands the work to a new Worker. The Worker emits a UNA header built from the
 * file's separators, then writes each segment as composites of fields, escaping field text with
 * the release indicator. Output starts in US-ASCII and switches after a UNB segment to the charset
 * named by its syntax code.
 */
package de.lanritro.integration.adapter.edifact;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writer for writing of EDIFACT messages.
 */

public class EdifactWriter {

	/**
	 * @param outstream is the stream to write to. Nothing will be done with the OutputStream after writing.
	 * @param file is the EdifactFile to write with the OutputStream
	 * @throws IOException
	 */
	public void write(OutputStream outstream, EdifactFile file) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("outstream cannot be null");
		}
		if (file == null) {
			throw new IllegalArgumentException("EdifactFile cannot be null");
		}
		if (!file.hasValidSeparators()) {
			throw new IllegalArgumentException("EdifactFile does not have a valid set of separators");
		}
		if (file.getSegments() == null) {
			throw new IllegalArgumentException("EdifactFile cannot have null for segments");
		}
		Worker worker = new Worker();
		worker.write(outstream, file);
	}

	// takes care of most writing details
	static class Worker {
		private Map<String, Charset> charsetmap = new HashMap<String, Charset>();
		private EdifactFile edifile;
		private Charset charset;
		private CharsetEncoder encoder;
		private OutputStream out;
		private Set<Character> escapeSet;

		Worker() {
			charsetmap.put("UNOA", Charset.forName("US-ASCII"));
			charsetmap.put("UNOB", Charset.forName("US-ASCII"));
			charsetmap.put("UNOC", Charset.forName("ISO-8859-1"));
			charsetmap.put("UNOD", Charset.forName("ISO-8859-2"));
			charsetmap.put("UNOE", Charset.forName("ISO-8859-5"));
			charsetmap.put("UNOF", Charset.forName("ISO-8859-7"));
			escapeSet = new HashSet<Character>();
		}

		public void write(OutputStream outstream, EdifactFile file) throws IOException {
			edifile = file;
			out = outstream;
			// The decimal separator is left out of this set, so it is written unescaped in field
			// text.
			escapeSet.clear();
			escapeSet.add(edifile.getComponentSeparator());
			escapeSet.add(edifile.getDataSeparator());
			escapeSet.add(edifile.getReleaseIndicator());
			escapeSet.add(edifile.getSegmentTerminator());
			setCharset(charsetmap.get("UNOA"));
			String una = createUNA();
			writeRaw(una);
			// Fields in one composite are joined by the component separator and composites by the
			// data separator. With the defaults, [[UNB],[UNOC,3]] is written as UNB+UNOC:3
			// followed by the terminator.
			String actualFieldSep = edifile.getComponentSeparator().toString();
			String actualCompSep = edifile.getDataSeparator().toString();
			for (List<List<String>> segment : edifile.getSegments()) {
				String sepComposit = "";
				for (List<String> composite : segment) {
					writeRaw(sepComposit);
					String sepField = "";
					for (String field : composite) {
						writeRaw(sepField);
						writeEscaped(field);
						sepField = actualFieldSep;
					}
					sepComposit = actualCompSep;
				}
				writeRaw(edifile.getSegmentTerminator().toString());
				// The charset switch applies only after the UNB terminator has been written. UNOC,
				// for example, selects ISO-8859-1, and an unknown code falls back to US-ASCII. A
				// segment with no composites throws IndexOutOfBoundsException here.
				if (isUNB(segment)) {
					String codeset = segment.get(1).get(0);
					Charset newCharset = charsetmap.get(codeset);
					if (newCharset == null) {
						newCharset = charsetmap.get("UNOA");
					}
					setCharset(newCharset);
				}
			}
		}

		private boolean isUNB(List<List<String>> data) {
			String tag = data.get(0).get(0);
			return "UNB".equals(tag);
		}

		private void setCharset(Charset charset) {
			this.charset = charset;
			encoder = charset.newEncoder();
		}

		private String createUNA() {
			StringBuilder una = new StringBuilder(9);
			una.append("UNA");
			una.append(edifile.getComponentSeparator());
			una.append(edifile.getDataSeparator());
			una.append(edifile.getDecimalSeparator());
			una.append(edifile.getReleaseIndicator());
			// A space fills the fifth service position, which the reader skips when it reads UNA.
			una.append(' ');
			una.append(edifile.getSegmentTerminator());
			return una.toString();
		}

		private void writeEscaped(String data) throws IOException {
			StringBuilder escaped = new StringBuilder(data.length() * 2); // guess
			for (char letter : data.toCharArray()) {
				// Replacement comes before the escape check. So under US-ASCII with release
				// indicator '?', a Euro sign is written as ??.
				if (!encoder.canEncode(letter)) {
					// change illegal characters to ?
					letter = '?';
				}
				if (escapeSet.contains(letter)) {
					escaped.append(edifile.getReleaseIndicator());
				}
				escaped.append(letter);
			}
			writeRaw(escaped);
		}

		/**
		 * Separators are not checked before encoding, and an unmappable character makes encode
		 * throw CharacterCodingException. Bytes are written one at a time, and the stream is
		 * neither flushed nor closed.
		 */
		private void writeRaw(CharSequence text) throws IOException {
			ByteBuffer bb = encoder.encode(CharBuffer.wrap(text));
			while (bb.remaining() > 0) {
				out.write(bb.get());
			}
		}
	}
}
