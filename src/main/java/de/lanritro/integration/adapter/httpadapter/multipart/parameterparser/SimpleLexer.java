/*
 * Uses the same one-character lookahead as the header lexer but keeps no state after a separator:
 * every other run is a VALUE, so whitespace ends an unquoted value and ':' splits it.
 */
package de.lanritro.integration.adapter.httpadapter.multipart.parameterparser;

import java.io.IOException;
import java.io.Reader;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

/**
 * Lexer of the part parameters:
 * <pre>
 * COLON : ':' ;
 * SEP   : ';' ;
 * VALUE : '"' ( ESCAPE | ~'"' )* '"'          // quotes removed, ESCAPE : '\\' . ;
 *       | ~( ':' | ';' | '"' | WS )+ ;
 * WS    : ( ' ' | '\t' | '\r' | '\n' )         // skipped
 * </pre>
 */
public class SimpleLexer implements TokenStream {

	public static final int EOF = Token.EOF_TYPE;
	public static final int COLON = 4;
	public static final int SEP = 5;
	public static final int VALUE = 8;

	private Reader in;

	/** the next character, -2 when not read yet */
	private int next = -2;

	public SimpleLexer(Reader in) {
		this.in = in;
	}

	private int la() throws IOException {
		if (next == -2) {
			next = in.read();
		}
		return next;
	}

	public Token nextToken() throws TokenStreamException {
		try {
			while (la() != -1 && Character.isWhitespace((char) la())) {
				next = -2;
			}
			int c = la();
			if (c == -1) {
				return new CommonToken(EOF, "<EOF>");
			}
			// ':' and ';' are single-character tokens checked before values, so they never start a
			// VALUE.
			if (c == ':' || c == ';') {
				next = -2;
				return new CommonToken(c == ':' ? COLON : SEP, String.valueOf((char) c));
			}
			StringBuffer text = new StringBuffer();
			if (c == '"') {
				next = -2;
				while ((c = la()) != '"') {
					if (c == -1) {
						throw new TokenStreamException("unterminated quoted value: \"" + text);
					}
					next = -2;
					// The backslash is dropped and the next character kept, so \" adds a quote
					// inside a quoted value.
					if (c == '\\') {
						c = la();
						next = -2;
					}
					text.append((char) c);
				}
				next = -2;
				return new CommonToken(VALUE, text.toString());
			}
			// An unquoted run stops before ':', ';', a quote or whitespace; for example,
			// name:file.txt gives VALUE name, COLON, VALUE file.txt.
			while ((c = la()) != -1 && c != ':' && c != ';' && c != '"' && !Character.isWhitespace((char) c)) {
				text.append((char) c);
				next = -2;
			}
			// At least one character is always taken here, since the first was already checked to
			// be none of the stop characters, so only a quoted "" can give an empty VALUE.
			return new CommonToken(VALUE, text.toString());
		} catch (IOException e) {
			throw new TokenStreamIOException(e);
		}
	}
}
