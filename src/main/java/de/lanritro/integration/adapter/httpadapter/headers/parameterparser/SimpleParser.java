/*
 * A recursive-descent parser with one token of lookahead: LT fetches a token lazily, match checks
 * its type and consumes it, and headers collects name=value pairs into a list that getHeaders
 * returns as an array.
 */
package de.lanritro.integration.adapter.httpadapter.headers.parameterparser;

import java.util.ArrayList;
import java.util.List;

import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

/**
 * Parser of the header string, e.g. <code>SOAPAction="urn:x";Accept=text/xml</code>:
 * <pre>
 * headers : ( header ( SEP )? )* EOF ;
 * header  : ID EQ VALUE ;
 * </pre>
 */
public class SimpleParser {

	private TokenStream lexer;

	private Token lookahead;

	private List headers = new ArrayList();

	public SimpleParser(TokenStream lexer) {
		this.lexer = lexer;
	}

	private Token LT() throws TokenStreamException {
		if (lookahead == null) {
			lookahead = lexer.nextToken();
		}
		return lookahead;
	}

	private String match(int type) throws RecognitionException, TokenStreamException {
		Token token = LT();
		if (token.getType() != type) {
			throw new RecognitionException("unexpected token: " + token.getText());
		}
		lookahead = null;
		return token.getText();
	}

	public void headers() throws RecognitionException, TokenStreamException {
		// The loop ends at the first non-ID token, which must then be EOF; an empty string yields
		// no headers, while ";;" fails at the first SEP.
		while (LT().getType() == SimpleLexer.ID) {
			String name = match(SimpleLexer.ID);
			match(SimpleLexer.EQ);
			headers.add(new Header(name, match(SimpleLexer.VALUE)));
			if (LT().getType() == SimpleLexer.SEP) {
				match(SimpleLexer.SEP);
			}
		}
		match(SimpleLexer.EOF);
	}

	public Header[] getHeaders() {
		// Builds a fresh array on each call; before headers it is empty, and after a parse error
		// it still holds the pairs read so far.
		return (Header[]) headers.toArray(new Header[headers.size()]);
	}
}
