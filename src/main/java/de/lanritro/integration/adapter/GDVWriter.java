/*
 * Renders an XML input document as plain text, using a layout descriptor fetched from the
 * repository. execute loads the descriptor named by DescFile for the context's user and parses it
 * into a DocumentDescriptor. It then streams the input through an ASCIIWriter content handler that
 * writes into a byte buffer. The buffer is returned as text/plain labelled with the JVM's default
 * file encoding; failures give an error document and status -1. setProcessContext must be called
 * before execute.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.gdvwriter.descriptor.DocumentDescriptor;
import de.lanritro.integration.adapter.gdvwriter.descriptor.DocumentDescriptorFactory;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

public class GDVWriter implements Adapter, Serializable {

	private static final long serialVersionUID = 5679790078155224034L;

	private static final int OK = 1;

	private static final int ERROR = -1;

	private EngineContext engContext;
	
	/**
	 * Repository client created in the constructor; it is transient, so it is not part of the
	 * serialized form.
	 */
	private transient Xstore ixstore;

	private int status = OK;
	
	public GDVWriter() {
		ixstore = new XstoreClient();
	}

	public int getStatus() {
		return status;
	}

	private X4Document getInputDocument(Hashtable params) {
		X4Document doc = (X4Document)params.get("input");
		return doc;
	}

	public void setProcessContext(EngineContext ctx) {
		engContext = ctx;
	}

	private static final String DESCRIPTOR_FILE="DescFile";
	
	public X4Document execute(Hashtable params) {
		try {

            String strDescriptorFile = (String) params.get( DESCRIPTOR_FILE );
			
            // The descriptor comes back as a string and is parsed in memory through a
            // StringReader.
            String descriptor = ixstore.selectDocument(String.valueOf(engContext.getUserId()), strDescriptorFile);
            
            StringReader descrreader = new StringReader(descriptor);
            DocumentDescriptor descr = DocumentDescriptorFactory.createDescriptor(new InputSource(descrreader));
            
            X4Document inputDocument = getInputDocument(params);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // ASCIIWriter receives the SAX events that parseWithHandler produces and writes its
            // text into baos.
            ContentHandler chandler = new de.lanritro.integration.adapter.gdvwriter.gdv.ASCIIWriter(descr,baos);

            inputDocument.parseWithHandler(chandler);
            
            baos.close();
            

			// The encoding label is the IANA name of file.encoding; no encoding is passed to the
			// writer.
			return X4DocumentFactory.createX4Document(baos.toByteArray(),MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")) ,"text/plain");
		} catch (Exception e) {
            LogHelper.generalError(e);
            // status is not set back by later successful calls.
            status = ERROR;
            return X4DocumentFactory.createX4Document(e.toString( ),"UTF-8",null );
		}

	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	}

	public void init() {
		
	}

}
