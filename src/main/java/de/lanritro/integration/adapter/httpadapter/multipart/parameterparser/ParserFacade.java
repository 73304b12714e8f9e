package de.lanritro.integration.adapter.httpadapter.multipart.parameterparser;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Class needed to hide the generated java parser ant lexer classes.
 * It enables a simple way to parse the part parameters.
 * <br> <br> <br>
 * <b>It a singleton.</b>
 * @see SimpleParser
 */

public class ParserFacade {
	/**
	 * Created eagerly when the class loads. The private constructor keeps this the only instance.
	 */
	private static ParserFacade _instance = new ParserFacade();
	
	private ParserFacade(){};

	/**
	 * Get the instance of the ParserFacade-Object.
	 * @return instance of the ParserFacade-Object.
	 */
	public static ParserFacade getInstance(){
		return _instance;
	}
	
	/**
	 * Parse the parameters of the "name" field in the part headers.
	 * @param reader parameter part to parse.
	 * @return array of PartDescriptors
	 * @throws IOException
	 */
	public PartDescriptor[] parse(Reader reader) throws IOException{
		if(reader == null)
			throw new NullPointerException("reader can't be null.");
		
		// A new lexer and parser are built on every call, so calls never share parser state.
		SimpleLexer lex = new SimpleLexer(reader);
		try {
			SimpleParser parser = new SimpleParser(lex);
			parser.parts();
			return parser.getPartDescriptors();
		
		} catch (TokenStreamException tsex) {
			// Lexer and parser failures are printed to standard error and rethrown as IOException,
			// so callers handle a single exception type.
			tsex.printStackTrace();
			throw new IOException(tsex.getMessage()+"["+tsex.getMessage()+"]") ;

		} catch (RecognitionException recex) {
			recex.printStackTrace();
			throw new IOException(recex.getMessage()+"["+recex.getMessage()+"]") ;
		} 
	}   

	/**
	 * Parse the parameters of the "name" field in the part headers.
	 * @param is parameter part to parse.
	 * @return array of PartDescriptors
	 * @throws IOException
	 */
	public PartDescriptor[] parse(InputStream is) throws IOException{
		if(is == null)
			throw new NullPointerException("is can't be null.");
		
		// Without a charset argument, InputStreamReader decodes with the platform default charset.
		return parse(new InputStreamReader(is));
	}   
}
