package de.lanritro.integration.adapter.xmlvalidator;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is responsible for collecting all SAX-errors within an XML-Document.
 */
public class ErrorCollector implements ErrorHandler 
{
	
	/* XML-Structure of errors
	 <ValidationErrors>
		<Error>..</Error>
		<Error>..</Error>
		<Warning>..</Warning>
		<Error>..</Error>
		<Error>..</Error>
		<FatalError>..</FatalError>
		<Error>..</Error>
		<Warning>..</Warning>
	 </ValidationErrors>
	 */
	
	//document with validation errors
	private Document doc = DocumentFactory.getInstance().createDocument();
	//root Element
	private Element root;
	//is xml document valid with this schema
	private boolean valid;
	
	/**
	 * Constructor.
	 *
	 */
	public ErrorCollector()
	{
		//initial value
		this.valid = true;
		//creates the root element
		this.root = doc.addElement("ValidationErrors");
	}
	
	/**
	 * Each callback appends one element with the message, in the order reported, and marks the
	 * document invalid. None of them throws, so checking goes on past errors.
	 */
	public void error(SAXParseException exception) throws SAXException {
		//create new error element
		Element e = root.addElement("Error");
		//get exception message
		e.addText(exception.getMessage());
		//document is invalid
		valid = false;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		//create new fatal error element
		Element e = root.addElement("FatalError");
		//get exception message
		e.addText(exception.getMessage());
		//document is invalid
		valid = false;
	}

	/**
	 * Warnings also clear the valid flag, so a single warning makes isValid return false.
	 */
	public void warning(SAXParseException exception) throws SAXException {
		//create new warning element
		Element e = root.addElement("Warning");
		//get exception message
		e.addText(exception.getMessage());
		//document is invalid
		valid = false;
	}
	
	/**
	 * This method creates an iX-document out of the
	 * generated DOM-document.
	 * 
	 * @return			iX-document
	 */
	public X4Document getX4Document()
	{
		// Returns the whole collected document. The ValidationErrors root is present even when
		// nothing was reported.
		return X4DocumentFactory.createX4Document(doc);
	}
	
	/**
	 * Is the document valid.
	 * 
	 * @return	true document is valid
	 * 			false the document is not valid
	 */
	public boolean isValid()
	{
		return valid;
	}
}
