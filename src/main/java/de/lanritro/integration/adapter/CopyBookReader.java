/*
 * Turns fixed-layout input data into XML, driven by one or more record descriptors. execute reads
 * a semicolon-separated list of descriptor names from DescFile, loads each through a per-user
 * caching factory and merges them into one descriptor. SAXBasedReader then emits SAX events for
 * the input bytes into a handler that already has an open Data element. The result is a text/xml
 * document in the input's encoding; a failure gives an error document and status -1.
 * setProcessContext must be called before execute, because the descriptor factory takes the user
 * id from the context.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.ccbook.reader.SAXBasedReader;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.adapter.util.descriptor.CacheAwareDescriptorFactory;
import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.DescriptorFactory;
import de.lanritro.integration.adapter.util.descriptor.Record;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.helpers.AttributesImpl;

public class CopyBookReader implements Adapter {

    private static final String STRICT = "Strict";

    private static final String DESC_FILE = "DescFile";

    private static final Logger logger = Logger.getLogger(CopyBookReader.class);

    private static final int OK = 1;
    private static final int ERROR = -1;

    /**
     * Starts as OK and is only ever changed to ERROR, so after one failed call getStatus reports
     * -1 for the rest of this instance's life.
     */
    private int status = OK;

    private EngineContext ctx;

    public CopyBookReader(Integer moduleNumber) {
		this.status = OK;
    }
    public CopyBookReader() {
		this.status = OK;
    }

    public void setProcessContext(EngineContext ctx) {
		this.ctx = ctx;
    }

    public boolean Activate() {
        return true;
    }

    public boolean Passivate() {
        return true;
    }

    public X4Document execute(Hashtable params)
    {
        try
       {
        	String strDescriptorFile = (String) params.get(DESC_FILE);

        	String strictProp = (String) params.get(STRICT);
        	
        	boolean strict = false;
        	// Only a case-insensitive "true" turns strict mode on; null or any other value leaves
        	// it off.
        	if ((strictProp != null) && (strictProp.equalsIgnoreCase("true"))) {
        		strict = true;
        	}

            logger.debug( "iXadMan[CopyBookReader]desc File: "+ strDescriptorFile );

            // A null DescFile makes the tokenizer constructor throw NullPointerException, which
            // leads to the error branch. An empty string yields no tokens and takes the
            // empty-output branch.
            StringTokenizer myTokenizer = new StringTokenizer(strDescriptorFile,";");

            // The factory is keyed by the user id from the context, so descriptors are looked up
            // per user.
            DescriptorFactory descrFactory = new CacheAwareDescriptorFactory( String.valueOf( ctx.getUserId() ) );

            if( myTokenizer.hasMoreElements() )
                {
                    // The first descriptor is the base. It is cloned, and every later descriptor
                    // is merged into that clone, not into the object the factory returned.
                    Descriptor xmlDescriptor = (Descriptor) descrFactory.createDescriptor( (String) (myTokenizer.nextElement()) ).clone();

                    while( myTokenizer.hasMoreElements() )
                        {
                            Descriptor xmlTmpDesc = (Descriptor) descrFactory.createDescriptor( (String) (myTokenizer.nextElement()) ).clone();

                            	// Identifier position and length are taken from a later descriptor
                            	// only when the base still has -1. For example, a base with
                            	// position -1 followed by a descriptor with position 4 ends with
                            	// 4, and no descriptor after that can change it.
                            	if( (xmlTmpDesc.getIdentifierPos() > -1) && (xmlDescriptor.getIdentifierPos() == -1)  )
                                    	xmlDescriptor.setIdentifierPos( String.valueOf( xmlTmpDesc.getIdentifierPos()));
                            if( (xmlTmpDesc.getIdentifierLength()> -1 ) && (xmlDescriptor.getIdentifierLength() == -1) )
                                xmlDescriptor.setIdentifierLength(String.valueOf( xmlTmpDesc.getIdentifierLength()));

                            // Records and columns are appended in descriptor order; items of any
                            // other type are skipped.
                            for( Iterator myIterator = xmlTmpDesc.iterator(); myIterator.hasNext(); )
                                {
                                    Object myObject = myIterator.next();

                                    if( Descriptor.isRecord( myObject ) )
                                        xmlDescriptor.addItem( (Record) myObject );
                                    else if( Descriptor.isColumn( myObject ) )
                                        xmlDescriptor.addItem( (Column)myObject );
                                }
                          }

                    X4Document inputDocument = DocumentUtil.getInputDocument(params);

                    // Missing input is treated as zero bytes of UTF-8, so the reader still runs,
                    // against empty data.
                    if( inputDocument == null)
                        {
                            inputDocument = X4DocumentFactory.createX4Document(new byte[0], "UTF-8", "application/octet-stream");
                        }

                    final SAXContentHandler chandler = new SAXContentHandler();

                    // The document and the Data root are opened before the reader runs and closed
                    // after it. All emitted records therefore land inside one Data element, and
                    // the handler's document is well formed.
                    chandler.startDocument();
                    chandler.startElement("","Data","Data",new AttributesImpl());

                    new SAXBasedReader(false,strict).createXml( inputDocument.getAsByteArray(),
                                                                xmlDescriptor,
                                                                chandler , inputDocument.getEncoding() );


                    chandler.endElement("","Data","Data");
                    chandler.endDocument();

                    Document doc = chandler.getDocument();
                    // The XML declaration uses the IANA name of the input encoding, which matches
                    // the encoding given to the result.
                    doc.setXMLEncoding(MimeTypeUtils.getIANAEncodingName(inputDocument.getEncoding()) );
                    return X4DocumentFactory.createX4Document(doc, inputDocument.getEncoding(), "text/xml");

                }
            else
                {
                    // An empty descriptor list yields an empty octet-stream document and leaves
                    // the status at OK.
                    return X4DocumentFactory.createX4Document(new byte[0], "UTF-8", "application/octet-stream");
                }
        }
        catch ( Exception e)
            {
                // Any failure, including a context that was never set, is logged and returned as
                // an error document rather than thrown.
                LogHelper.generalError(e);
                this.status = ERROR;
                return X4DocumentFactory.createX4Document(e.toString( ),"UTF-8",null );
            }
    }

    public int getStatus() {
        return this.status;
    }

    public void init()
    {
    }

    
    
}
