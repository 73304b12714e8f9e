/*
 * Converts an XML input document through a SAX filter chain and wraps the converted tree under a
 * new Data root. execute reads the input into a dom4j tree and builds the filter with
 * getConverterReader from the namespace, servlet URI and temp directory parameters. It then
 * streams the tree through that filter into a SAXContentHandler and packages the handler's
 * document as a UTF-8 text/xml result. The status and result fields hold the outcome of the latest
 * call: on success, status 1 and the wrapped document; on any exception, -1 and null.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.fileconverter.client.sax.ConversionXMLFilter;
import de.lanritro.integration.adapter.fileconverter.common.ParameterHandler;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXContentHandler;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ConversionAdapter implements XadManInterface, Serializable
{

	private static final long serialVersionUID = -5176893820313017333L;

	private static final Logger logger = Logger.getLogger( ConversionAdapter.class );
    
    /**
     * 1 means success and -1 failure; execute sets it back to 1 at the start of every call.
     */
    private int status = 1;

    /**
     * Holds the last document this adapter produced successfully; set to null again whenever a
     * call fails.
     */
    private Document result = null;
    
    public ConversionAdapter() {
        super();
    }

    public void init()
    {

    }

    public boolean Activate()
    {

        return true;
    }

    public X4Document execute( Hashtable parameters )
    {
        // Reset here so that a failure in an earlier call does not show up as the status of this
        // one.
        this.status = 1;

        try
        {

            X4Document x4doc=DocumentUtil.getInputDocument(parameters);
            
            SAXReader reader = X4XMLReaderFactory.createSAXReader();

            Document xmlData = reader.read(x4doc.getAsInputStream());
            
            // Any of these three parameters may be absent; each is then read as null and passed on
            // to ParameterHandler.getMap unchanged.
            String nameSpace = (String)parameters.get("nameSpaceURI");
            String servletURI = (String)parameters.get("servletURI");
            String tmpDir = (String)parameters.get("tempDir");
                             
            logger.debug( "use nameSpceURI: " + nameSpace);
            logger.debug( "use servletURI: " + servletURI);
            logger.debug( "use tmpDir: " + tmpDir);                      

            logger.debug("create Document Parser and SAX Content Handler");                

            // DocumentSource offers the already-parsed tree as a SAX InputSource, so the filter
            // chain reads the document again as events rather than reading the consumed input
            // stream.
            DocumentSource documentParser=new DocumentSource(xmlData);               
            SAXContentHandler terminalConsumer = new SAXContentHandler();          
            
            logger.debug("create XMLReader with Parameters");                 
            XMLReader filter=getConverterReader(nameSpace, servletURI, tmpDir);
            
            logger.debug("set SAX Content Handler");                                           
            // The handler must be attached before parse is called; it collects the events the
            // filter emits into a new dom4j document.
            filter.setContentHandler(terminalConsumer);	                    

            logger.debug("start conversion");                        
            filter.parse(documentParser.getInputSource());
            
            logger.debug("set Result to output Document");                         
            // The input root is removed from the source tree after the conversion has finished
            // with it; the output is taken from the handler's document instead.
            Element rootElem=xmlData.getRootElement();
            xmlData.remove(rootElem);
                                                            
            this.result = DocumentFactory.getInstance().createDocument();
            
            Element root = result.addElement("Data");
            // detach unlinks the converted root from the handler's document, because dom4j refuses
            // to add an element that still has a parent.
            root.add((Element)terminalConsumer.getDocument().getRootElement().detach());                

            return X4DocumentFactory.createX4Document(result, "UTF-8", "text/xml");
        }
        catch (SAXException saxe) 
        {
            // SAX failures from building or running the filter end up here; the error is returned
            // as a document holding the exception text with no MIME type, not thrown.
            logger.error( MessageFormat.format("conversionadapter_fehler" ,saxe.getMessage() ),saxe );
            this.status = -1;
            result = null;
            return X4DocumentFactory.createX4Document(saxe.toString( ),"UTF-8",null );
        } 
        catch (Exception e)
        {
            // Any other failure, such as reading the input, is handled the same way.
            logger.error( MessageFormat.format("conversionadapter_fehler" ,e.getMessage() ),e );
            this.status = -1;
            result = null;
            return X4DocumentFactory.createX4Document(e.toString( ),"UTF-8",null );
        }
    }

    public int getStatus()
    {
        return this.status;
    }

    public boolean Passivate()
    {
        return true;
    }

    
    /**
     * Builds a new filter on each call: a fresh platform XMLReader serves as its parent, and
     * ConversionXMLFilter is configured from the parameter map. Throws SAXException if no
     * XMLReader can be created.
     */
    public XMLReader getConverterReader(String nameSpaceURI, String servletURI,String tempDir ) 
        throws SAXException
    {            
        
        XMLReader parent=XMLReaderFactory.createXMLReader();
   
        
        Map map=ParameterHandler.getMap(nameSpaceURI, servletURI,tempDir);
        ConversionXMLFilter filter=new ConversionXMLFilter(parent,map);
           
        return filter;
    }
    

}
