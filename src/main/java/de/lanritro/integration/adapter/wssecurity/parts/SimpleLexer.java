/*
 * Splits a parts definition into tokens for SimpleParser, reading the Reader one character at a
 * time and holding one character of lookahead in next. Each nextToken call skips whitespace, then
 * returns a brace or semicolon token, a VALUE for the run of other characters that follows, or
 * EOF.
 */
package de.lanritro.integration.adapter.wssecurity.parts;

import java.io.IOException;
import java.io.Reader;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

/**
 * Lexer of the parts definition:
 * <pre>
 * LCURLY : '{' ;
 * RCURLY : '}' ;
 * SEP    : ';' ;
 * VALUE  : ~( '{' | '}' | ';' | WS )+ ;
 * WS     : ( ' ' | '\t' | '\r' | '\n' )   // skipped
 * </pre>
 */
public class SimpleLexer implements TokenStream {

	public static final int EOF = Token.EOF_TYPE;
	public static final int LCURLY = 4;
	public static final int RCURLY = 5;
	public static final int SEP = 6;
	public static final int VALUE = 8;

	private Reader in;

	/** the next character, -2 when not read yet */
	private int next = -2;

	public SimpleLexer(Reader in) {
		this.in = in;
	}

	/**
	 * Reads only after the last character was consumed by setting next to -2; -1 stays in next, so
	 * EOF repeats on every later call.
	 */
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
			if (c == '{' || c == '}' || c == ';') {
				next = -2;
				return new CommonToken(c == '{' ? LCURLY : c == '}' ? RCURLY : SEP, String.valueOf((char) c));
			}
			StringBuffer text = new StringBuffer();
			// A VALUE is never empty, because its first character already passed the checks above;
			// "Body;" gives "Body" and leaves ';' unread.
			while ((c = la()) != -1 && c != '{' && c != '}' && c != ';' && !Character.isWhitespace((char) c)) {
				text.append((char) c);
				next = -2;
			}
			return new CommonToken(VALUE, text.toString());
		} catch (IOException e) {
			throw new TokenStreamIOException(e);
		}
	}
}
