/*
 * Recursive-descent parser over a token stream with one token of lookahead. LT pulls a token from
 * the lexer only when none is buffered, and match checks the buffered token's type and then
 * empties the buffer. parts and part follow the grammar above, and each part appends one
 * PartDescriptor to a list that getPartDescriptors copies out as an array. Call parts, then read
 * the descriptors.
 */
package de.lanritro.integration.adapter.httpadapter.multipart.parameterparser;

import java.util.ArrayList;
import java.util.List;

import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

/**
 * Parser of the part parameters, e.g. <code>in:upload:"a.xml":text/xml:UTF-8;x:file:"b.bin"</code>:
 * <pre>
 * parts : part ( SEP part )* EOF ;
 * part  : ctxId=VALUE COLON filePartId=VALUE COLON fileName=VALUE
 *         ( COLON mimeType=VALUE COLON charset=VALUE )? ;
 * </pre>
 * Mime type and charset of a part without them are null.
 */
public class SimpleParser {

	private TokenStream lexer;

	/**
	 * Buffered next token; null means the next LT call pulls a fresh one from the lexer.
	 */
	private Token lookahead;

	/**
	 * Grows across parts calls on the same instance; parts read before a RecognitionException stay
	 * in it.
	 */
	private List descriptors = new ArrayList();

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
		match(SimpleLexer.EOF);
	}

	private void part() throws RecognitionException, TokenStreamException {
		String ctxId = match(SimpleLexer.VALUE);
		match(SimpleLexer.COLON);
		String filePartId = match(SimpleLexer.VALUE);
		match(SimpleLexer.COLON);
		String fileName = match(SimpleLexer.VALUE);
		String mimeType = null;
		String charset = null;
		// A COLON after the file name commits to both optional values, so "a:b:c:text/xml" without
		// a charset fails on the missing second COLON rather than leaving charset null.
		if (LT().getType() == SimpleLexer.COLON) {
			match(SimpleLexer.COLON);
			mimeType = match(SimpleLexer.VALUE);
			match(SimpleLexer.COLON);
			charset = match(SimpleLexer.VALUE);
		}
		descriptors.add(PartDescriptor.create(ctxId, filePartId, fileName, mimeType, charset));
	}

	public PartDescriptor[] getPartDescriptors() {
		return (PartDescriptor[]) descriptors.toArray(new PartDescriptor[descriptors.size()]);
	}
}
