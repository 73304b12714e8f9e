/*
 * Converts an XML input document by streaming it through a ConversionXMLFilter and wrapping the
 * filter's output under a new "Data" root. doConvert parses the input with dom4j, replays it as
 * SAX events through the filter built by getConverterReader, and collects the filtered events in a
 * SAXContentHandler. The namespace, servlet URI and temp directory passed to the filter come from
 * the nested Configuration bean, which getConfigurationBean returns by reference. On failure the
 * error is logged, the shared Status is flagged, and the exception text is returned as the output
 * document instead of being thrown.
 */
package de.lanritro.integration.adapter.conversionadapter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.fileconverter.client.sax.ConversionXMLFilter;
import de.lanritro.integration.adapter.fileconverter.common.ParameterHandler;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.text.MessageFormat;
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

public class ConversionAdapter implements Adapter ,Serializable {

	private static final long serialVersionUID = -5176893820313017333L;

	private static final Logger logger = Logger
			.getLogger(ConversionAdapter.class);

	/**
	 * Holds the last successful output document and is reset to null whenever a conversion fails.
	 */
	private Document result = null;

	/**
	 * Starts as a placeholder until init replaces it with the caller's instance; doConvert marks
	 * errors on whichever instance is current.
	 */
	private Status status = new Status();

	private Configuration cbean = new Configuration();

	/**
	 * Each call reads the configuration again, so values set on the bean take effect on the next
	 * conversion.
	 */
	public X4Document doConvert(X4Document input) {

		String nameSpace=null;
		String servletURI=null;
		String tmpDir=null;
		try {

			SAXReader reader = X4XMLReaderFactory.createSAXReader();

			// parse the Document
			Document xmlData = reader.read(input.getAsInputStream());

			// These values stay null if no setter was called, and they are passed to
			// ParameterHandler.getMap as they are.
			nameSpace=cbean.getNameSpace();
			servletURI=cbean.getServletURI();
			tmpDir=cbean.getTmpDir();
			logger.debug("use nameSpceURI: "+nameSpace);
			logger.debug("use servletURI: "+servletURI);
			logger.debug("use tmpDir: "+tmpDir);


			// create DocumentSource and Document Parser
			logger.debug("create Document Parser and SAX Content Handler");
			// DocumentSource turns the parsed tree back into a SAX input source, so the filter
			// receives the document as a stream of events rather than as a tree.
			DocumentSource documentParser = new DocumentSource(xmlData);
			// Builds a new dom4j document from the events the filter forwards; its root becomes
			// the converted payload.
			SAXContentHandler terminalConsumer = new SAXContentHandler();

			// create XMLReader
			logger.debug("create XMLReader with Parameters");
			XMLReader filter = getConverterReader(nameSpace, servletURI,tmpDir);
			logger.debug("set SAX Content Handler");
			// The handler must be set before parse is called, otherwise the filter's output events
			// have no receiver.
			filter.setContentHandler(terminalConsumer);
			logger.debug("start conversion");
			filter.parse(documentParser.getInputSource());

			// add generated Elements-Root-Element
			logger.debug("set Result to output Document");
			Element rootElem = xmlData.getRootElement();
			// Detaches the input's root from the parsed document once the conversion has run.
			xmlData.remove(rootElem);
			result = DocumentFactory.getInstance().createDocument();
			Element root = result.addElement("Data");
			// detach removes the converted root from the handler's document, because dom4j refuses
			// to add an element that still has a parent.
			root.add((Element) terminalConsumer.getDocument().getRootElement()
					.detach());

			return X4DocumentFactory.createX4Document(result,"UTF-8","text/xml");

		} catch (SAXException saxe) {
			logger.error(MessageFormat.format("conversionadapter_fehler", saxe.getMessage()), saxe);
			status.setError();
			result = null;
			// The error document carries the exception text with a null content type, unlike the
			// "text/xml" type used on success.
			return X4DocumentFactory.createX4Document(saxe.toString(),"UTF-8",null);
		} catch (Exception e) {
			logger.error(MessageFormat.format("conversionadapter_fehler", e.getMessage()), e);
			status.setError();
			result = null;
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}

	}

	public void cleanup() throws AdapterException {
	}

	/**
	 * 
	 * @see de.lanritro.integration.adapter.core.Adapter#getStatus()
	 */
	public Status getStatus() {
		return status;
	}

	public Object getConfigurationBean() {
		return cbean;
	}

	/**
	 * actionId is not used; only the status is kept.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status=status;
	}

	/**
	 * Creates a conversion filter on top of a default XMLReader.
	 */
	public XMLReader getConverterReader(String nameSpaceURI, String servletURI,String tempDir) throws SAXException {
		// The filter wraps the platform's default SAX parser, and parse calls on the filter drive
		// this parent.
		XMLReader parent = XMLReaderFactory.createXMLReader();
		Map map = ParameterHandler.getMap(nameSpaceURI, servletURI,tempDir);
		ConversionXMLFilter filter = new ConversionXMLFilter(parent, map);

		return filter;

	}

	/**
	 * A plain bean holding the three filter parameters, all of which start as null.
	 */
	public static class Configuration {
		
		private String nameSpace;
		private String servletURI;
		private String tmpDir;
		
		private static final Logger logger = Logger
		.getLogger(Configuration.class);

		public String getNameSpace() {
			return nameSpace;
		}

		public void setNameSpace(String nameSpace) {
			this.nameSpace = nameSpace;
		}

		public String getServletURI() {
			return servletURI;
		}

		public void setServletURI(String servletURI) {
			this.servletURI = servletURI;
		}

		public String getTmpDir() {
			return tmpDir;
		}

		public void setTmpDir(String tmpDir) {
			this.tmpDir = tmpDir;
		}
		
	}

}
