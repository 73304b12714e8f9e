/*
 * Validates X4Documents against a schema read from the repository, using the MSV verifier through
 * the ISO RELAX verifier API. Each validating method calls validation, which compiles the schema
 * afresh via createVerifier and getSchemaStream, converts the dom4j document to W3C DOM, verifies
 * it with the given ErrorHandler and records the outcome on the Status passed to init. The methods
 * differ only in what they return: the input regardless of outcome, the collected error document,
 * or the input when valid and the errors otherwise. init must precede every do* method, since each
 * writes to status.
 */
package de.lanritro.integration.adapter.xmlvalidator;

import com.sun.msv.verifier.ValidityViolation;
import com.sun.msv.verifier.jarv.TheFactoryImpl;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.io.DOMWriter;
import org.iso_relax.verifier.Schema;
import org.iso_relax.verifier.Verifier;
import org.iso_relax.verifier.VerifierFactory;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLVerifier implements Adapter
{
    // Logger
    private static Logger logger = Logger.getLogger(XMLVerifier.class);

    //status
    private Status status;
    
    //configuration
    private final Configuration configuration = new Configuration();
   
    public void init(Status status, long actionId) throws AdapterException
    {
        this.status = status;
    }
    
    public Object getConfigurationBean()
    {
        return configuration;
    }

    public void cleanup () throws AdapterException
    {
    }

    /**
     * Passes the input through and marks success without any validation.
     */
    public X4Document doNothing(X4Document input)
    {
        status.setOk();
        return input;
    }

    public X4Document doValidate(X4Document input)
    {
        // handler that ignores all validation messages
        ErrorHandler nullHandler = new ErrorHandler()
        {

            public void warning(SAXParseException ex) throws SAXException
            {
            }

            public void fatalError(SAXParseException ex) throws SAXException
            {
            }

            public void error(SAXParseException ex) throws SAXException
            {
            }
            
        };
        
        // The boolean result is dropped, so the caller learns the outcome only from the status,
        // since the handler above discards every message.
        validation(input, nullHandler);
        return input;
    }

    public X4Document doValidateWithErrorDocument(X4Document input)
    {
        ErrorCollector errorCollector = new ErrorCollector();
        validation(input, errorCollector);
        // Returned whether or not the input is valid; a valid input yields a ValidationErrors
        // element with no children.
        return errorCollector.getX4Document();
    }

    public X4Document doValidateWithErrorDocumentOnError(X4Document input)
    {
        ErrorCollector errorCollector = new ErrorCollector();
        // If no verifier could be built, the collector stays empty, so an error status comes with
        // an empty ValidationErrors document.
        if (validation(input, errorCollector))
            return input;
        else
            return errorCollector.getX4Document();
    }

    private boolean validation(X4Document document, ErrorHandler handler)
    {
        // Schema lookup and compilation happen on every call; any failure there surfaces only as a
        // null verifier.
        Verifier verifier = createVerifier();
        if (verifier == null)
        {
            status.setError();
            return false;
        }
        
        try
        {
            Document dom = convertToDOM(document);
            verifier.setErrorHandler(handler);
            
            // A false result from verify and a ValidityViolation both map to status 2; any other
            // exception, such as a DocumentException from conversion, sets error.
            if (verifier.verify(dom))
                status.setOk();
            else
                status.setStatus(2);
        } catch (ValidityViolation e)
        {
            status.setStatus(2);
        } catch (Exception e)
        {
            logger.error(e);
            status.setError();
        }
        // Read back from the status, so the result is true only if the status holds 1 after the
        // steps above.
        boolean ret = 1 == status.getStatus();
        if (!ret)
            logger.info("validation failed");
        return ret;
    }
    
    private Document convertToDOM(X4Document input) throws DocumentException
    {
        DOMWriter writer = new DOMWriter();
        Document dom = writer.write(input.getAsDocument());
        return dom;
    }
    
    private Verifier createVerifier()
    {
        try
        {
            // create a factory.
            VerifierFactory factory = new TheFactoryImpl();
        
            //get schema as stream
            Schema schema = factory.compileSchema(getSchemaStream());
            
            //create verifier
            Verifier verifier = schema.newVerifier();
            return verifier;
        } catch (Exception e)
        {
            logger.error(e);
            return null;
        }
    }
       
    /**
     * Get the schema of this validator as stream. The document is looked up
     * below the userId with the name set by Configuration.
     * 
     * @return stream to validation schema
     * @throws IOException
     */
    private InputStream getSchemaStream() throws IOException
    {
        //create xstoreClient
        Xstore store = new XstoreClient();
        
        //schema name
        String path = MDC.getUserId() + "/" + configuration.getSchemaUrl();
        
        //position of splited index
        int index = path.lastIndexOf("/");
       
        //collection name
        String collection = path.substring(0,index);
        
        //document name
        String document = path.substring(index + 1);
        
        //request the document as stream
        return store.selectBinary(collection, document);
    }
   
    /**
     * This class is used to configurate the adapter. 
     *
     */
    public static class Configuration 
    {
        //URI of the document which contains the schema
        private String schemaUrl;

        /** Get URI of schema */
        public String getSchemaUrl()
        {
            return schemaUrl;
        }

        /** Set URI of schema */
        public void setSchemaUrl(String url)
        {
            // The path is taken below the current user's folder: with user id u1 and
            // "schemas/a.rng", getSchemaStream requests document "a.rng" from collection
            // "u1/schemas"; a value without a slash, like "a.rng", uses collection "u1".
            this.schemaUrl = url;
        }
    }
}
