/*
 * Converts an XML input document into a flat ASCII byte stream, steered by a descriptor tree.
 * execute loads the descriptor text from the repository, builds the descriptor and feeds the input
 * document through parse. There a SAX content handler matches each XML element to a descriptor
 * entity, asks the handler factory for a Handler, and drives its start, addInner, end and
 * handleData calls. The inner handler reads the outer factory and encoding fields, so both must be
 * set before parsing; execute sets them itself. setProcessContext must come before execute, which
 * reads the user id from the context.
 */
package de.lanritro.integration.adapter.asciiwriter;

import de.lanritro.integration.adapter.Adapter;
import de.lanritro.integration.adapter.asciiwriter.api.ASCIIWriterException;
import de.lanritro.integration.adapter.asciiwriter.api.Handler;
import de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory;
import de.lanritro.integration.adapter.asciiwriter.def.DefaultFactory;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ASCIIWriter implements Adapter {
	private static final Logger logger = Logger.getLogger(ASCIIWriter.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Creates a Handler for each matched descriptor entity; parse refuses to run while it is null.
	 */
	private HandlerFactory factory = null;
	/**
	 * Supplies the user id under which execute reads the descriptor document.
	 */
	private EngineContext engContext = null;
    /**
     * Only execute changes this, setting it to 1 on success and -1 on failure.
     */
    private int status = 0;
    /**
     * Encoding of the output document, set by execute. Null means the platform default charset.
     */
    private String encoding = null;
	
	public void setHandlerFactory(HandlerFactory factory) {
		this.factory = factory;
	}

	/**
	 * Bytes reach out only through the handlers the factory creates, beginning with the root
	 * descriptor's handler, which is the only one bound directly to out.
	 */
	@SuppressWarnings({
			"rawtypes", "UnnecessaryFullyQualifiedName"
	})
	public void parse(InputStream in, java.io.OutputStream out, Descriptor descr) throws ASCIIWriterException {
		if (factory == null) {
			throw new ASCIIWriterException(bundle.getString("xadman_asciiwriter_factory_not_set"));
		}
		logger.debug("Parsing with descriptor: " + descr.toString());
		// Parse errors and other failures are logged and rethrown as an ASCIIWriterException. The
		// output stream then holds whatever was written before the failure.
		try {
			// Использование SAX
			ASCIIContentHandler handler = new ASCIIContentHandler(out, descr);
			XMLReader reader;

			reader = XMLReaderFactory.createXMLReader();

			// внешние сущности не загружаем
			try {
				// External entities are switched off so the parser does not fetch outside
				// resources; a reader that rejects the feature only logs it and parses on.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException se) {
				logger.debug("External entity features not supported: " + se.getMessage());
			}

			reader.setContentHandler(handler);

			// Синтаксический анализ потока (InputStream)
			reader.parse(new InputSource(in));
		} catch (org.xml.sax.SAXParseException e) {
			// Проблемы с анализом XML
			logger.error(bundle.getString("general_input_xml_not_valid"), e);
			// Only the bundle message is passed on; the parse position stays in the logged
			// exception.
			throw new ASCIIWriterException(bundle.getString("general_input_xml_not_valid"));
		} catch (Exception e) {
			// Другие исключения
			LogHelper.generalError(e);
			throw new ASCIIWriterException(e.toString());
		}
	}

	@SuppressWarnings({
			"rawtypes", "UnnecessaryFullyQualifiedName"
	})
	private class ASCIIContentHandler extends org.xml.sax.helpers.DefaultHandler {
		private java.io.OutputStream out = null;
		private Descriptor descr;

		// Ancestor handlers, innermost last; index-aligned with descrStack because both are pushed
		// and popped together.
		private Vector handlerStack = null;
		private Vector descrStack = null;
		private Handler lastHandler = null;
		private Entity lastDescr = null;
		// Text of the current Column element; null outside a column, so text elsewhere is dropped.
		private StringBuffer data = null;
		// Count of open elements that got no descriptor or handler; while it is positive, end
		// events only count it down instead of popping the stacks.
		private int ignore = 0;

		public ASCIIContentHandler(OutputStream out, Descriptor descr) {
			this.descr = descr;
			this.out = out;
			handlerStack = new Vector();
			descrStack = new Vector();
		}

		// An exception from a callback is printed together with its cause chain and then
		// rethrown as a SAXException, which stops the parse.
		@Override
		public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
			try {
				endElementOld(uri, localName, qName);
			} catch (Throwable e) {
				Throwable e1 = e;
				while (e1 != null) {
					e1.printStackTrace();
					e1 = e1.getCause();
				}
				throw toSAXException(e);
			}
		}

		public void endElementOld(String uri, String localName, String qName) throws org.xml.sax.SAXException {
			if (ignore > 0) {
				ignore--;
				return;
			}
			try {
				byte[] d = null;
				// A matched Column always has a buffer, so an empty column element gives a
				// zero-length array, not null, and the column then writes no value rather than its
				// default.
				if (data != null) {
					// getBytes uses the output encoding, or the platform default charset when none is
					// known.
					d = encoding != null ? data.toString().getBytes(encoding) : data.toString().getBytes();
					data = null;
				}

				if (lastHandler != null) {
					// end runs before addInner; a column's bytes reach the output only through the
					// parent's addInner, which passes them on to the column's handleData.
					lastHandler.end();
					if (lastDescr instanceof Column) {
						Handler dedo = (Handler) handlerStack.get(handlerStack.size() - 1);
						dedo.addInner(lastHandler, d);
					}
				}

				// Only the root descriptor has no parent; closing it flushes the root handler with
				// handleData(null) and resets the current state.
				if (lastDescr.getParent() != null) {
					lastHandler = (Handler) handlerStack.remove(handlerStack.size() - 1);
					lastDescr = (Entity) descrStack.remove(descrStack.size() - 1);
				} else {
					lastHandler.handleData(null);
					lastHandler = null;
					lastDescr = null;
				}
			} catch (Exception e) {
				LogHelper.generalError(e);
				throw new SAXException(e);
			}
		}

		@SuppressWarnings("SuspiciousSystemArraycopy")
		@Override
		public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException {
			try {
				charactersOld(ch, start, length);
			} catch (Throwable e) {
				Throwable e1 = e;
				while (e1 != null) {
					e1.printStackTrace();
					e1 = e1.getCause();
				}
				throw toSAXException(e);
			}
		}

		@SuppressWarnings("SuspiciousSystemArraycopy")
		public void charactersOld(char[] ch, int start, int length)
				throws org.xml.sax.SAXException {
			// Text is collected only inside a matched Column; SAX may split one text node over
			// several calls, and each part is appended.
			if (data != null && ignore <= 0) {
				char[] pom = new char[length];
				System.arraycopy(ch, start, pom, 0, length);
				data.append(pom);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws org.xml.sax.SAXException {
			try {
				startElementOld(uri, localName, qName, attributes);
			} catch (Throwable e) {
				Throwable e1 = e;
				while (e1 != null) {
					e1.printStackTrace();
					e1 = e1.getCause();
				}
				throw toSAXException(e);
			}
		}

		public void startElementOld(String uri, String localName, String qName, Attributes attributes)
				throws org.xml.sax.SAXException {
			// Readers without namespace processing leave localName empty, so the qualified name is
			// used instead.
			if ("".equals(localName))
				localName = qName;

			Entity newDescr = null;
			// The first element maps to the root descriptor whatever its name; later elements are
			// looked up by name among the current container's children, first match wins, and a
			// Column has no children to match.
			if (lastDescr == null) {
				newDescr = descr;
			} else if (lastDescr instanceof de.lanritro.integration.adapter.util.meta.api.Container) {
				Iterator iter = ((Container) lastDescr).elements();
				while (iter.hasNext()) {
					Entity d = (Entity) iter.next();
					if (localName.equals(d.getName())) {
						newDescr = d;
						break;
					}
				}
			}
			if (newDescr == null) {
				logger.warn(MessageFormat.format(bundle.getString("xadman_asciiwriter_descriptor_element_not_found"),
						getPath() + localName));
				// A skipped element leaves the stacks unchanged, so its end event must not pop
				// them.
				ignore++;
				return;
			}

			// vytvor handler
			Handler newHandler = factory.createHandler(newDescr);
			if (newHandler == null) {
				logger.warn(MessageFormat.format(bundle.getString("xadman_asciiwriter_handler_not_created"),
						getPath() + localName));
				ignore++;
				return;
			}
			newHandler.setDescriptor(newDescr);

			newHandler.setHandlerFactory(factory);

			try {
				// Only the root handler gets the caller's stream; inner handlers get their output
				// later from the parent's addInner.
				if (lastHandler == null) {
					// nastav ouput prvemu handleru
					newHandler.setOutput(out);
				}
				newHandler.start();
			} catch (Exception e) {
				LogHelper.generalError(e);
				throw new SAXException(e);
			}
			// nastav lastHandler=newHandler;
			if (lastHandler != null) {
				// The root is never pushed, so the stacks hold only ancestors of the current
				// element.
				descrStack.add(lastDescr);
				handlerStack.add(lastHandler);
			}

			lastDescr = newDescr;
			lastHandler = newHandler;

			// Columns are handed to the parent at their end, once their text is known; other
			// non-root entities are handed over at once with null data, so their own children
			// write into the output the parent assigns.
			if (lastDescr instanceof Column) {
				data = new StringBuffer(); // data buffer
			}
			else if (lastDescr.getParent() != null) {
				try {
					Handler dedo = (Handler) handlerStack.get(handlerStack.size() - 1);
					dedo.addInner(lastHandler, null);
				} catch (Exception e) {
					LogHelper.generalError(e);
					throw new SAXException(e);
				}
			}
		}

		// Keeps an existing SAXException, wraps any other Exception as the cause, and keeps an
		// Error only as text.
		private SAXException toSAXException(Throwable e) {
			if (e instanceof SAXException)
				return (SAXException) e;
			return e instanceof Exception ? new SAXException((Exception) e) : new SAXException(e.toString());
		}

		// Builds the descriptor path of the current element, root first with a slash after each
		// name, for example "root/rec/"; the warning appends the unmatched element name.
		private String getPath() {
			String s = "";
			Entity pom = lastDescr;
			while (pom != null) {
				s = pom.getName() + "/" + s;
				pom = pom.getParent();
			}
			return s;
		}
	}

	@Override
	public void setProcessContext(EngineContext ctx) {
		this.engContext = ctx;
	}

	@Override
	public boolean Activate() {
		return false;
	}

	@Override
	public X4Document execute(java.util.Hashtable params) {
		if (logger.isDebugEnabled())
			logger.debug("ASCIIWriter.execute() started");
		try {
			// DescFile names the descriptor document; without it nothing is parsed, status becomes
			// -1 and null is returned instead of a document.
			String strDescriptorFile = (String) params.get("DescFile");
			if (strDescriptorFile == null) {
				logger.error(MessageFormat.format(
						bundle.getString("general_action_missing_parameter"),
						MDC.getActionLabel(), "DescFile"));
				status = -1;
				return null;
			}
			
			XstoreClient xstore = new XstoreClient();
			// Needs engContext, so setProcessContext must have been called before execute.
			String descrData = xstore.selectDocument(String.valueOf(engContext.getUserId()), strDescriptorFile);
			
			// Replaces any factory set earlier with the default one.
			this.setHandlerFactory(new DefaultFactory());
			Descriptor descr = de.lanritro.integration.adapter.util.meta.impl.DescriptorFactory.createDescriptor(new InputSource(new StringReader(descrData)));
		
			X4Document x4doc = de.lanritro.integration.adapter.util.admanutils.DocumentUtil.getInputDocument(params);
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			// Set before parsing so column text is encoded in the input document's encoding, which
			// is also the one declared on the result.
			encoding = x4doc.getEncoding();
			parse(x4doc.getAsInputStream(),baout,descr);
			// Status 1 is set only once the whole parse has returned without error.
			status = 1;
			// ulozit vysledok do output documentu
			return X4DocumentFactory.createX4Document(baout.toByteArray(), x4doc.getEncoding(),
					"application/octet-stream");
		} catch (Exception e) {
			// Repository, descriptor and parse failures all end here and return a UTF-8 document
			// holding the exception text, with status -1.
			logger.error(e);
			status = -1;
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void init() {
	}

	@Override
	public boolean Passivate() {
		return false;
	}
}
