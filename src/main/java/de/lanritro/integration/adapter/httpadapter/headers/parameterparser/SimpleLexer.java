/*
 * Uses one character of lookahead from the Reader to turn the text into EQ, SEP, ID and VALUE
 * tokens for SimpleParser. The afterEq flag makes the token after '=' a VALUE even when it is
 * unquoted, so that value may hold spaces and characters an ID cannot.
 */
package de.lanritro.integration.adapter.httpadapter.headers.parameterparser;

import java.io.IOException;
import java.io.Reader;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

/**
 * Lexer of the header string, in the token set of the sibling grammars:
 * <pre>
 * EQ    : '=' ;
 * SEP   : ';' ;
 * ID    : ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '-' | '_' | '.' )+ ;
 * VALUE : '"' ( ESCAPE | ~'"' )* '"'     // quotes removed, ESCAPE : '\\' . ;
 *       | after EQ: ~( '"' | ';' | '\n' )* // up to ';' or the line end, trimmed
 * WS    : ( ' ' | '\t' | '\r' | '\n' )    // skipped
 * </pre>
 */
public class SimpleLexer implements TokenStream {

	public static final int EOF = Token.EOF_TYPE;
	/**
	 * SimpleParser matches on these constants, so they must stay distinct from each other and from
	 * EOF.
	 */
	public static final int EQ = 4;
	public static final int SEP = 5;
	public static final int ID = 6;
	public static final int VALUE = 8;

	private Reader in;

	/** the next character, -2 when not read yet */
	private int next = -2;

	/**
	 * Set only by an '=' token and cleared at the start of every nextToken, so it affects just the
	 * following token.
	 */
	private boolean afterEq;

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
			// Copied before clearing, so whitespace after '=' is still skipped and the value
			// starts at its first non-space character.
			boolean value = afterEq;
			afterEq = false;
			while (la() != -1 && Character.isWhitespace((char) la())) {
				next = -2;
			}
			int c = la();
			if (c == -1) {
				return new CommonToken(EOF, "<EOF>");
			}
			StringBuffer text = new StringBuffer();
			if (c == '"') {
				next = -2;
				while ((c = la()) != '"') {
					if (c == -1) {
						throw new TokenStreamException("unterminated quoted value: \"" + text);
					}
					next = -2;
					// The backslash is dropped and the next character is kept as is, so \" inside
					// quotes adds a quote instead of ending the value.
					if (c == '\\') {
						c = la();
						next = -2;
					}
					text.append((char) c);
				}
				next = -2;
				return new CommonToken(VALUE, text.toString());
			}
			if (value) {
				// For Accept=text/xml;x=y the loop stops before ';' and leaves it for the next
				// token; trim removes trailing spaces.
				while ((c = la()) != -1 && c != ';' && c != '\n' && c != '\r') {
					text.append((char) c);
					next = -2;
				}
				return new CommonToken(VALUE, text.toString().trim());
			}
			if (c == '=' || c == ';') {
				next = -2;
				afterEq = c == '=';
				return new CommonToken(c == '=' ? EQ : SEP, String.valueOf((char) c));
			}
			while ((c = la()) != -1 && (Character.isLetterOrDigit((char) c) || c == '-' || c == '_' || c == '.')) {
				text.append((char) c);
				next = -2;
			}
			// When nothing was consumed, the character fits no rule, such as ','; without this
			// check the lexer would return empty IDs forever at the same spot.
			if (text.length() == 0) {
				throw new TokenStreamException("unexpected char: '" + (char) c + "'");
			}
			return new CommonToken(ID, text.toString());
		} catch (IOException e) {
			throw new TokenStreamIOException(e);
		}
	}
}
