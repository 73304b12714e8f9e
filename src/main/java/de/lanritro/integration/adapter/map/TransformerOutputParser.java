package de.lanritro.integration.adapter.map;

import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.ProcessingInstruction;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * TransformerOutputParser parses the Output of the XSL-Engine and returns a XmapProcessingInstructions Object.
 * 
 * 
 *
 */
public class TransformerOutputParser {

	/** Streaming-Parser and Factory */
	private static final XMLInputFactory factory = XMLInputFactory.newInstance();
	/**
	 * Both factories are static and shared by all calls to this class.
	 */
	private static final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();

	/** Handled Constants */
	private static final String PIStatus = "ConditionState";
	private static final String PIParam = "DynamicParameter";
	private static final String PILog = "Loginfo";
	private static final String PINoResult = "NoResult";
	private static final String paramSeparator = "=\"";
	private static final String numberIdentificator = "number=\"";
	private static final String textIdentificator = "text=\"";

	/**
	 * Main Method, parses the ProcessingInstructions into Objects.
	 * 
	 * @param reader
	 *            Reader of the Transformer-Output
	 * @return parsed ProcessingInstructions
	 * @throws XMLStreamException
	 *             Possible Exception, when parsing
	 */
	@SuppressWarnings("unchecked")
	public static final XmapProcessingInstructions parseTransformerOutput(Reader reader) throws XMLStreamException {

		// Validation and DTD support are off, so the transformer output is read only as
		// well-formed XML and no DTD is processed.
		factory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);

		XMLEventReader read = factory.createXMLEventReader(reader);

		// A StAX reader reports StartDocument first; it is kept so that Data output can repeat its
		// XML version and encoding.
		try {

			// Disassemble StartDocument-Element
			StartDocument xmlStartDocument = (StartDocument) read.nextEvent();

			boolean wasRootElement = false;

			// A recognised processing instruction switches to PI mode wherever it appears before
			// the iXmap root. If the first element is not iXmap, scanning goes on for PIs only.
			while (read.hasNext()) {
				// Iterate through input steam
				XMLEvent event = read.nextEvent();

				// ProcessingInstruction
				if (event.isProcessingInstruction()) {
					String target = ((ProcessingInstruction) event).getTarget();

					// assembly on demand
					if (target.equals(PIStatus) || target.equals(PIParam) || target.equals(PILog)
							|| target.equals(PINoResult)) {
						// From here on, everything left is read as processing instructions, and
						// elements are ignored.
						return parsePI(read, (ProcessingInstruction) event);
					}
				}

				else if (event.isStartElement() && !wasRootElement) {
					wasRootElement = true;

					// Assemble Root-Element iXmap and go down one level
					String name = ((StartElement) event).getName().getLocalPart();
					if (name.equals("iXmap")) {
						return parseSS(read, xmlStartDocument, getNamespaces(((StartElement) event)));
					}
				}

			}

		} finally {
			try {
				read.close();
			} catch (Exception e) {
			}
		}

		// Null means the output held neither a recognised PI nor an iXmap root element.
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Set getNamespaces(StartElement element) {

		// Always returns a mutable set, empty when the element declares no namespaces, because
		// parseSS adds more namespaces to it.
		Set result = new HashSet();
		Iterator namespaces = element.getNamespaces();

		if (namespaces != null) {
			while (namespaces.hasNext()) {
				result.add(namespaces.next());
			}
			return result;
		}

		else {
			return result;
		}

	}

	/**
	 * Parse the body of the iXmap-Document
	 * 
	 * @param reader
	 *            Current reader
	 * @param document
	 *            StartDocument-Event
	 * @param namespaces
	 *            Namespaces of the iXmap-Document
	 * @return parsed ProcessingInstructions
	 * @throws XMLStreamException
	 *             Possible Exception, when parsing
	 */
	@SuppressWarnings("unchecked")
	private static XmapProcessingInstructions parseSS(XMLEventReader reader, StartDocument document, Set namespaces)
			throws XMLStreamException {

		XmapProcessingInstructions result = new XmapProcessingInstructions();

		// assume noresult until the contrary is proved
		result.setNoResult(true);

		// Data and Return may come in any order and more than once; a later Data element replaces
		// the result of an earlier one.
		while (reader.hasNext()) {
			// Iterate through input steam
			XMLEvent event = reader.nextEvent();

			if (event.isStartElement()) {
				String name = ((StartElement) event).getName().getLocalPart();

				// Data-Element
				if (name.equals("Data")) {
					// Namespaces declared on Data are merged with those of the root, so they can
					// be declared again on the first element inside Data.
					namespaces.addAll(getNamespaces(((StartElement) event)));
					parseDataEl(reader, document, result, namespaces);
				}

				// Return-Element
				else if (name.equals("Return")) {
					parseReturnEl(reader, result);
				}
			}

		}

		return result;

	}

	/**
	 * Parse a Return-Element
	 * 
	 * @param reader
	 *            Current reader
	 * @param result
	 *            Current Result-Object
	 * @throws XMLStreamException
	 *             Occurring Exceptions
	 */
	private static void parseReturnEl(XMLEventReader reader, XmapProcessingInstructions result)
			throws XMLStreamException {

		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();

			if (event.isStartElement()) {
				String name = ((StartElement) event).getName().getLocalPart();

				// State-Tag
				if (name.equals("ConditionState")) {
					parseConditionState(reader, result);
				}

				// DP-Tag
				else if (name.equals("Parameter")) {
					parseParameter(reader, result);
				}

				// Log-Tag
				else if (name.equals("Loginfo")) {
					parseLog(reader, result);
				}

			}

			// End of the Return-Element
			else if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals("Return")) {
				return;
			}
		}

	}

	/**
	 * Parse a Log-Element
	 * 
	 * @param reader
	 *            Current reader
	 * @param result
	 *            Current Result-Object
	 * @throws XMLStreamException
	 *             Occurring Exceptions
	 */
	private static void parseLog(XMLEventReader reader, XmapProcessingInstructions result) throws XMLStreamException {

		// Text of Number and Text may arrive as several character events and is concatenated. At
		// the end of Loginfo an entry is added only if both parts are non-blank.
		boolean isNumber = false;
		boolean isText = false;

		String number = "";
		String text = "";

		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();

			if (event.isStartElement()) {
				String elName = event.asStartElement().getName().getLocalPart();

				if (elName.equals("Number")) {
					number = "";
					isNumber = true;
				}

				if (elName.equals("Text")) {
					text = "";
					isText = true;
				}
			}

			else if (event.isEndElement()) {
				String elName = event.asEndElement().getName().getLocalPart();

				if (elName.equals("Loginfo")) {
					if (number.trim().length() > 0 && text.trim().length() > 0)
						result.addLog(result.new LogInfo(number, text));
					return;
				}
				if (elName.equals("Number")) {
					isNumber = false;
				}
				if (elName.equals("Text")) {
					isText = false;
				}
			}
			else if (event.isCharacters()) {
				if (isNumber) {
					number = number.concat(event.asCharacters().getData());
				}
				else if(isText){
					text = text.concat(event.asCharacters().getData());
				}
			}

		}
	}

	/**
	 * PArse a Parameter-Element
	 * 
	 * @param reader
	 *            Current reader
	 * @param result
	 *            Current Result-Object
	 * @throws XMLStreamException
	 *             Occurring Exceptions
	 */
	private static void parseParameter(XMLEventReader reader, XmapProcessingInstructions result)
			throws XMLStreamException {

		// Same scheme as parseLog: a Parameter with a blank name or a blank value is dropped.
		boolean isName = false;
		boolean isValue = false;

		String name = "";
		String value = "";

		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();

			if (event.isStartElement()) {
				String elName = event.asStartElement().getName().getLocalPart();

				if (elName.equals("Name")) {
					name = "";
					isName = true;
				}

				if (elName.equals("Value")) {
					value = "";
					isValue = true;
				}
			}

			else if (event.isEndElement()) {
				String elName = event.asEndElement().getName().getLocalPart();

				if (elName.equals("Parameter")) {
					if (name.trim().length() > 0 && value.trim().length() > 0)
						result.addParam(name, value);
					return;
				}
				if (elName.equals("Name")) {
					isName = false;
				}
				if (elName.equals("Value")) {
					isValue = false;
				}
			}
			else if (event.isCharacters()) {
				if (isName) {
					name = name.concat(event.asCharacters().getData());
				} else if (isValue) {
					value = value.concat(event.asCharacters().getData());
				}
			}

		}

	}

	/**
	 * Parse a State-Element
	 * 
	 * @param reader
	 *            Current reader
	 * @param result
	 *            Current Result-Object
	 * @throws XMLStreamException
	 *             Occurring Exceptions
	 */
	private static void parseConditionState(XMLEventReader reader, XmapProcessingInstructions result)
			throws XMLStreamException {

		// Each character event replaces the state. Text that is not an integer, or that is only
		// whitespace, makes new Integer throw NumberFormatException, which escapes the parser. The
		// first end element stops the loop.
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();

			if (event.isCharacters()) {
				String data = event.asCharacters().getData();
				result.setState(new Integer(data.trim()));
			}

			// Element end reached with nothing
			else if (event.isEndElement()) {
				return;
			}
		}

	}

	/**
	 * Parse the Data-Element
	 * 
	 * @param reader
	 *            Current reader
	 * @param document
	 *            StartDocument-Element
	 * @param result
	 *            Current Result-Object
	 * @param namespaces
	 *            Namespace of iXmap, when subdoc
	 * @throws XMLStreamException
	 *             Possible Exceptions
	 */
	private static void parseDataEl(XMLEventReader reader, StartDocument document, XmapProcessingInstructions result,
			Set namespaces) throws XMLStreamException {

		// Copies the content of Data into a document of its own. A nested Data is counted, so only
		// the matching end tag stops the copy. With <Data><Data>x</Data></Data>, the inner end tag
		// lowers the count from 1 to 0 and is written; the outer one finishes.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Need the xml-version and encoding
		XMLEventWriter writer = outputFactory.createXMLEventWriter(stream, document.getCharacterEncodingScheme());
		// The original StartDocument is written first, so the extracted document keeps its XML
		// version and encoding.
		writer.add(document);
		String str_result = "";

		int dataElCount = 0;

		boolean wasAnotherEvent = false;
		boolean wasAnotherElement = false;

		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();

			if (event.isStartElement()) {
				if ((event.asStartElement().getName().getLocalPart()).equals("Data")) {
					dataElCount++;
				}
				writer.add(event);
				// Collected namespaces are written only right after the first start element, so
				// they are declared on the root of the extracted document.
				if(!wasAnotherElement){
					Iterator namespaceIt = namespaces.iterator();
					if (namespaceIt != null ){
						while (namespaceIt.hasNext()) {
							Namespace namespace = (Namespace)namespaceIt.next();
							writer.add(namespace);
						}						
					}					
					wasAnotherElement = true;
				}
			}
			
			if (event.isEndElement()) {
				if ((event.asEndElement().getName().getLocalPart()).equals("Data")) {
					if (dataElCount == 0) {
						// wasAnotherEvent is still false only when </Data> directly follows
						// <Data>; whitespace or a comment counts as content.
						if (wasAnotherEvent) {
							// Any child element makes the result XML ("text/xml"). Otherwise the
							// concatenated text becomes plain text, so "<Data> </Data>" gives the
							// text " ". Text before the first child element is not written to the
							// XML.
							if (wasAnotherElement) {
								writer.flush();
								writer.close();

								result.setResult(X4DocumentFactory.createX4Document(stream.toByteArray(),
										document.getCharacterEncodingScheme(), "text/xml"));

								try {
									stream.close();
								} catch (IOException e) {
								}
								result.setNoResult(false);
							} else {

								result.setResult(X4DocumentFactory.createX4Document(str_result, document
										.getCharacterEncodingScheme(), "text/plain"));
								result.setNoResult(false);
							}
						} else
							result.setNoResult(true); //empty Data element

						return;
					}
					dataElCount--;
				}
				if (wasAnotherElement) {
					writer.add(event);
				}
			}

			if (event.isCharacters()) {
				if (wasAnotherElement)
					writer.add(event);
				else {
					if (event.isCharacters()) {
						str_result = str_result.concat(event.asCharacters().getData());
					}
				}
			}
			wasAnotherEvent = true;
		}
	}

	/**
	 * Parse the ProcessingInstruction
	 * 
	 * @param reader
	 *            Current reader
	 * @param instruction
	 *            First ProcessingInstruction
	 * @return Parsed PIs
	 * @throws XMLStreamException
	 *             Possible Exceptions
	 */
	private static XmapProcessingInstructions parsePI(XMLEventReader reader, ProcessingInstruction instruction)
			throws XMLStreamException {

		// processPI ignores PIs with unrecognised targets; they do not end the loop.
		XmapProcessingInstructions result = new XmapProcessingInstructions();

		processPI(result, instruction);

		// Iterate through all PIs
		while (reader.hasNext()) {

			XMLEvent event = reader.nextEvent();

			if (event.isProcessingInstruction()) {
				ProcessingInstruction pi = (ProcessingInstruction) event;
				processPI(result, pi);
			}

		}
		return result;
	}

	/**
	 * Put a single PI to the Results
	 * 
	 * @param result
	 *            Current Result-Object
	 * @param pi
	 *            ProcessingInstruction to put
	 */
	private static void processPI(XmapProcessingInstructions result, ProcessingInstruction pi) {

		// The data of a ConditionState PI must be an integer, or NumberFormatException is thrown.
		if (pi.getTarget().equals(PIStatus)) {
			result.setState(new Integer(pi.getData().trim()));
		}

		else if (pi.getTarget().equals(PINoResult)) {
			result.setNoResult(true);
		}

		// Parse as Dynamic-Parameter
		else if (pi.getTarget().equals(PIParam)) {
			// Expects name="value". For data rate="12" the name is "rate" and the value is "12".
			// The value runs to the last quote, so inner quotes are kept. Data without =" makes
			// substring throw StringIndexOutOfBoundsException.
			String data = pi.getData();
			String paramName = data.substring(0, data.indexOf(paramSeparator));
			String temp = data.substring(data.indexOf(paramSeparator) + paramSeparator.length());
			String paramValue = temp.substring(0, temp.lastIndexOf("\""));
			result.addParam(paramName, paramValue);
		}

		// Parse as Log-Info
		else if (pi.getTarget().equals(PILog)) {
			// Expects number="..." and text="..."; number="7" text="done" gives number "7" and
			// text "done". Each value ends at its first quote, so neither value can contain a
			// quote.
			String data = pi.getData();
			String temp = data.substring(data.indexOf(numberIdentificator) + numberIdentificator.length());
			String number = temp.substring(0, temp.indexOf("\""));
			temp = data.substring(data.indexOf(textIdentificator) + textIdentificator.length());
			String text = temp.substring(0, temp.indexOf("\""));
			result.addLog(result.new LogInfo(number, text));
		}

	}

}
