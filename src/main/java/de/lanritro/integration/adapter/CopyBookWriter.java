/*
 * Turns XML input into fixed-layout bytes, using one or more merged record descriptors. execute
 * first settles the output encoding, then merges the descriptors named in DescFile. It parses the
 * input with a WriterHandler that writes into a byte buffer, and the buffer becomes an
 * octet-stream result tagged with the output encoding. setProcessContext must run before execute,
 * since the descriptor factory is keyed by the context's user id.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.ccbook.writer.WriterHandler;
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

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class CopyBookWriter implements Adapter {

    private static final Logger logger = Logger.getLogger(CopyBookWriter.class);

    /**
     * 1 on success; set to -1 on failure and never set back by execute.
     */
    private int status = 1;

    public CopyBookWriter() {
    }

    public CopyBookWriter(Integer moduleNumber) {
    }

    public boolean Activate() {
        return true;
    }

    public boolean Passivate() {
        return true;
    }

    public int getStatus() {
        return this.status;
    }


    public X4Document execute(Hashtable params) {

        long starttime = System.currentTimeMillis();

        X4Document inputDocument = DocumentUtil.getInputDocument(params);

        String outputEncoding = null;

        if ( params.containsKey( "encoding" ) )
        {
            outputEncoding = (String)params.get( "encoding" );
        }

        // A missing, empty or blank encoding parameter falls back to the JVM's file.encoding
        // property.
        if( outputEncoding == null || outputEncoding.trim().length() < 1 )
        {
            String systemEncoding = System.getProperty("file.encoding");

            logger.warn("Output encoding not set, using system default " + systemEncoding);

            outputEncoding = systemEncoding;
        }

        // The encoding is normalised to its IANA name here, so the writer and the result document
        // use the same label.
        outputEncoding = MimeTypeUtils.getIANAEncodingName( outputEncoding );

        try
        {
            String strDescriptorFile = (String) params.get( "DescFile" );


            logger.debug( "iXadMan[CopyBookWriter]Descriptor: " + strDescriptorFile );

            // A null DescFile throws here and leads to the error branch; an empty one gives no
            // tokens and the empty result.
            StringTokenizer myTokenizer = new StringTokenizer( strDescriptorFile, ";" );

            DescriptorFactory descrFactory = new CacheAwareDescriptorFactory( String.valueOf( ctx.getUserId() ) );

            if( myTokenizer.hasMoreElements() )
            {
                // Descriptors are merged into a clone of the first one. Identifier position and
                // length are not merged here; later descriptors only add their records and
                // columns.
                Descriptor xmlDescriptor = (Descriptor) descrFactory.createDescriptor( (String) (myTokenizer.nextElement()) ).clone();

                while( myTokenizer.hasMoreElements() )
                {
                    Descriptor xmlTmpDesc = (Descriptor) descrFactory.createDescriptor( (String) (myTokenizer.nextElement()) ).clone();


                    for( Iterator myIterator = xmlTmpDesc.iterator(); myIterator.hasNext(); )
                    {
                        Object myObject = myIterator.next();

                        if( Descriptor.isRecord( myObject ) )
                        {
                            xmlDescriptor.addItem( (Record) myObject );
                        }
                        else if( Descriptor.isColumn( myObject ) )
                        {
                            xmlDescriptor.addItem( (Column) myObject );
                        }
                    }
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();


                // parseWithHandler drives WriterHandler with SAX events from the input document,
                // and the handler writes its output into baos using outputEncoding.
                inputDocument.parseWithHandler( new WriterHandler( xmlDescriptor, baos, outputEncoding ) );

                // Closing a ByteArrayOutputStream leaves its contents intact, so toByteArray still
                // returns everything that was written.
                baos.close();


                // The elapsed time covers encoding resolution, descriptor loading and writing.
                logger.debug( "Verarbeitungszeit: " + String.valueOf( (System.currentTimeMillis() - starttime) ) + " ms" );

                return X4DocumentFactory.createX4Document(baos.toByteArray(), outputEncoding, "application/octet-stream");


            }


            // Reached only when DescFile names no descriptor.
            return X4DocumentFactory.createX4Document(new byte[0], outputEncoding, "application/octet-stream");

        }
        catch ( Exception e )
        {
            // Failures, including a null input document or a context that was never set, become an
            // error document labelled UTF-8 and set status to -1.
            LogHelper.generalError(e);
            this.status = -1;
            return X4DocumentFactory.createX4Document(e.toString( ),"UTF-8",null );
        }

    }

    public void init()
    {
    }

    /**
     * Set by setProcessContext and read in execute for the user id.
     */
    private EngineContext ctx;

    public void setProcessContext(EngineContext ctx) {
        this.ctx = ctx;

    }

}
