package de.lanritro.integration.adapter.httpadapter.headers.parameterparser;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Facade for the http header parser.
 *
 */
public class ParserFacade {

         /**
          * {@link ParserFacade} instance representation
          */
         private static ParserFacade _instance = new ParserFacade();

         /**
          * Constructor
          */
         private ParserFacade() {
             // The only instance is created eagerly in _instance.
             super();
         }

         /**
          * Returns facade instance.
          *
          * @return {@link ParserFacade} instance representation
          */
         public static ParserFacade getInstance() {
             // Sharing one instance is fine because each parse call builds its own lexer and
             // parser and keeps no state between calls.
             return _instance;
         }

         /**
          * Creates {@link Header}s from the string, loaded from the
          * <code>reader</code> instance.
          *
          * @param reader {@link Reader} instance.
          * @return created {@link Header} instances.
          * @throws IOException if reader throws this kind of exception.
          */
         public Header[] parse(final Reader reader) throws IOException {
             // A null reader is rejected at once rather than inside the lexer.
             if (reader == null) {
                 throw new NullPointerException("reader can't be null.");
             }
             SimpleLexer lexer = new SimpleLexer(reader);
             try {
                 SimpleParser parser = new SimpleParser(lexer);
                 parser.headers();
                 return (parser.getHeaders());
             }
             catch (TokenStreamException tsex) {
                 tsex.printStackTrace();
                 // Grammar and token errors are rethrown as IOException, so callers only handle
                 // one checked exception type. The message appears twice, the second time in
                 // brackets.
                 throw new IOException(tsex.getMessage()
                         + "[" + tsex.getMessage() + "]");
             }
             catch (RecognitionException recex) {
                recex.printStackTrace();
                throw new IOException(recex.getMessage()
                         + "[" + recex.getMessage() + "]");
             }
         }

         /**
          * Creates {@link Header}s from the string, loaded from the
          * <code>is</code> instance.
          *
          * @param is stream to parse.
          * @return created {@link Header} instances.
          * @throws IOException if {@link InputStreamReader}
          * instance throws this kind of exception.
          * @see #parse(Reader)
          */
         public Header[] parse(final InputStream is) throws IOException {
             if (is == null) {
                 throw new NullPointerException("is can't be null.");
             }
             // InputStreamReader without a charset decodes with the platform default charset.
             return (parse(new InputStreamReader(is)));
         }

}
