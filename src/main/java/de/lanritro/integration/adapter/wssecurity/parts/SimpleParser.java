/*
 * Recursive-descent parser that turns the tokens of a TokenStream, normally SimpleLexer, into
 * Parts, with one token of lookahead. parts() fills the list that getParts returns, and it throws
 * RecognitionException at the first token that doesn't fit.
 */
package de.lanritro.integration.adapter.wssecurity.parts;

import java.util.ArrayList;
import java.util.List;

import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

/**
 * Parser of the parts definition in the WSS4J notation, e.g.
 * <code>{Content}{http://schemas.xmlsoap.org/soap/envelope/}Body;{Element}{}Order</code>:
 * <pre>
 * parts : part ( SEP part )* EOF ;
 * part  : LCURLY method=VALUE RCURLY LCURLY ( namespace=VALUE )? RCURLY name=VALUE ;
 * </pre>
 * An empty namespace gives null.
 */
public class SimpleParser {

	private TokenStream lexer;

	/**
	 * Null means the last token was consumed by match, so LT fetches the next one.
	 */
	private Token lookahead;

	private List parts = new ArrayList();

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

	public void parts() throws RecognitionException, TokenStreamException {
		part();
		while (LT().getType() == SimpleLexer.SEP) {
			match(SimpleLexer.SEP);
			part();
		}
		// Demanding EOF makes any trailing text after the last part an error instead of being
		// ignored.
		match(SimpleLexer.EOF);
	}

	private void part() throws RecognitionException, TokenStreamException {
		match(SimpleLexer.LCURLY);
		String method = match(SimpleLexer.VALUE);
		match(SimpleLexer.RCURLY);
		match(SimpleLexer.LCURLY);
		String namespace = null;
		// In "{Element}{}Order" the second braces hold no VALUE, so the namespace stays null.
		if (LT().getType() == SimpleLexer.VALUE) {
			namespace = match(SimpleLexer.VALUE);
		}
		match(SimpleLexer.RCURLY);
		parts.add(new Part(match(SimpleLexer.VALUE), namespace, method));
	}

	/**
	 * Parts parsed before a failure stay in the list, and a second parts() call appends to them.
	 */
	public Part[] getParts() {
		return (Part[]) parts.toArray(new Part[parts.size()]);
	}
}
