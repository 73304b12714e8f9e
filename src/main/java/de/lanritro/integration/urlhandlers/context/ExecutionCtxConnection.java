/*
 * Serves a URL's content from the calling thread's context map in ThreadLocalFacade.
 * getInputStream derives a key from the URL and turns the stored object into bytes. A null entry
 * gives an empty stream, an X4Document gives its byte form, a dom4j Document is written out as
 * XML, and a String gives its bytes. connect does nothing, and reads see only a map stored on the
 * same thread.
 */
package de.lanritro.integration.urlhandlers.context;

import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.XMLWriter;

public class ExecutionCtxConnection extends URLConnection {


	private static final Logger logger = Logger.getLogger(ExecutionCtxConnection.class);


	/**
	 * @param url the URL to attach the connection to.
	 */
	protected ExecutionCtxConnection(URL url)
	{
		super(url);
	}

	@Override
	public void connect() throws IOException {
		logger.debug("ExecutionCtxConnection connect");
	}

	@Override
	public InputStream getInputStream() throws IOException {
		logger.debug("ExecutionCtxConnection getInputStream");
		String key = null;
		try{
			key = super.getURL().getHost();
		}catch (Exception e2){
		}
  	if(key == null || key.length() == 0){
  		try{
  			key = super.getURL().toURI().getSchemeSpecificPart();
  		}catch(Exception e1){
  		}
  	}
		return Object2InputStreamSerializator.toInputStream(ThreadLocalFacade.get(key));
	}

	private static class Object2InputStreamSerializator{


		private Object2InputStreamSerializator() {
			logger.debug("Object2InputStreamSerializator");
		}

		public static InputStream toInputStream(Object obj) throws IOException {
			InputStream is = null;

			// A missing key or an unset map ends here and returns an empty stream instead of
			// failing.
			if(obj == null){
				logger.debug("toInputStream null");
				is = new ByteArrayInputStream(new byte[0]);
			}else if(obj instanceof X4Document){
				logger.debug("toInputStream X4Documnet");
				is = new ByteArrayInputStream(((X4Document)obj).getAsByteArray());
			}else if(obj instanceof Document){
				logger.debug("toInputStream Document");
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					XMLWriter writer = new XMLWriter();
					writer.setOutputStream(baos);
					writer.write((Document)obj);
					writer.close();
					is = new ByteArrayInputStream(baos.toByteArray());
				}catch (Exception e) {
					logger.error("toInputStream Document failed");
					throw new IOException(e.getMessage());
				}
			}else if(obj instanceof String){
				logger.debug("toInputStream String");
				is = new ByteArrayInputStream(((String)obj).getBytes());
			}else{
				logger.error("toInputStream unknown type");
				// Any other stored type fails, and the message names its class.
				throw new IOException("Unable to create an inputstream from a [" + obj.getClass() + "] instance.");
			}
			return is;
		}
	}
}
