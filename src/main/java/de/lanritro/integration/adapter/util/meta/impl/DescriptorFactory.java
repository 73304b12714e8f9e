/*
 * Parses an XML meta description with SAX into a tree of DescriptorImpl, RecordImpl and ColumnImpl
 * objects. Each Descriptor, Record or Column start tag creates an entity from DefaultValues,
 * overwrites the defaults with the tag's attributes and attaches it to the entity currently open.
 * It then pushes that parent on a stack, and end tags pop back to it. The static entry point
 * builds a fresh factory and handler per call, so no parse state carries over between calls.
 */
package de.lanritro.integration.adapter.util.meta.impl;

import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.DefaultValues;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Identifier;
import de.lanritro.integration.adapter.util.meta.api.Length;
import de.lanritro.integration.adapter.util.meta.api.Order;
import de.lanritro.integration.adapter.util.meta.api.Type;

import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Factory to create a Descriptor object.
 *
 */
public class DescriptorFactory {

	/**
	 * Simple method to create an Descriptor object.
	 * @param source InputSource which gives the meta description (XML)
	 * @return Descriptor
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Descriptor createDescriptor(InputSource source) throws SAXException, IOException {
		DescriptorFactory fact = new DescriptorFactory();
		return fact.createDescriptorPrivate(source);
	}
	
	
	/**
	 * Private method to create the Descriptor
	 * @param source InputSource 
	 * @return Descriptor
	 * @throws SAXException
	 * @throws IOException
	 */
	private Descriptor createDescriptorPrivate(InputSource source) throws SAXException, IOException {
		DescriptorContentHandler handler = new DescriptorContentHandler();
		XMLReader reader = XMLReaderFactory.createXMLReader( );
		// do not resolve external entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		reader.parse(source);
		// Null when the input contains no Descriptor element, since only that tag creates the
		// descriptor.
		return handler.getDescriptor();
	}
	
	
	/**
	 * Private class to create the descriptor
	 *
	 */
	private class DescriptorContentHandler extends DefaultHandler {
		
		/**
		 * Created on the first Descriptor tag only; a later Descriptor tag re-applies its
		 * attributes to the same object.
		 */
		private DescriptorImpl descr = null;
		/**
		 * The entity whose tag is open, i.e. the parent of the next entity created; null at top
		 * level.
		 */
		private EntityImpl lastEntity = null;
		/**
		 * Parent of each open entity, pushed on start and popped on end; null entries stand for
		 * top level.
		 */
		private Vector stack = new Vector();
		
		
		public Descriptor getDescriptor() {
			return this.descr;
		}
		
		
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Restores the enclosing entity. In Descriptor>Record>Column, the Column end tag
			// returns to the Record and the Record end tag returns to the Descriptor.
			if (stack.size() > 0) lastEntity = (EntityImpl)stack.remove(stack.size() - 1);
			else lastEntity = null;
		}
	
		
		/**
		 * Text content is ignored; all metadata comes from attributes.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
		}
	
		
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			EntityImpl newEntity = null;
			if ("Descriptor".equals(localName)) {
				if (descr == null) descr = (DescriptorImpl)DefaultValues.getDefaultDescriptor();
				setContainer(descr, atts);
				newEntity = descr;
			} 
			if ("Record".equals(localName)) {
				RecordImpl rec = (RecordImpl)DefaultValues.getDefaultRecord();
				setRecord(rec, atts);
				newEntity = rec;
			}
			if ("Column".equals(localName)) {
				ColumnImpl col = (ColumnImpl)DefaultValues.getDefaultColumn();
				setColumn(col, atts);
				newEntity = col;
			}
			if (newEntity != null) {
				if (lastEntity != null) {
					// Only containers collect children; a tag nested in a Column still gets the
					// column as its parent but is added to no list.
					if (lastEntity instanceof Container) ((ContainerImpl)lastEntity).getElements().add(newEntity);
					newEntity.setParent(lastEntity);
				}
				// The previous entity is pushed even when null, so endElement pops back to exactly
				// the level that was open before.
				stack.add(lastEntity);
				lastEntity = newEntity;
			}
		}


		private void setColumn(ColumnImpl ent, Attributes atts) {
			setEntityAttributes(ent, atts);
			String value = null;
			
			value = atts.getValue("Regex");
			// An empty Regex keeps the default, whereas Default is applied even when it is empty.
			if (value != null && !"".equals(value)) ent.setRegexp(value);
			
			value = atts.getValue("Default");
			if (value != null) ent.setDefaultValue(value);
			// A non-empty Type attribute replaces the default type name String.
			ent.setType(parseType(atts));
		}


		private Type parseType(Attributes atts) {
			TypeImpl t = (TypeImpl)DefaultValues.getDefaultType();
			String value = atts.getValue("Type");
			if (value != null && !"".equals(value)) t.setTypeName(value);
			return t;
		}


		private void setRecord(RecordImpl ent, Attributes atts) {
			setContainer(ent, atts);
			
			String value = null;
			value = atts.getValue("Occurs");
			// Occurs must be an integer, or Integer.parseInt throws a NumberFormatException out of
			// startElement and the parse stops.
			if (value != null && !"".equals(value) && !"".equals(value)) ent.setOccurs(Integer.parseInt(value));
		}


		private void setContainer(ContainerImpl ent, Attributes atts) {
			setEntityAttributes(ent, atts);
			String value = null;
			
			// a container has one separator: a record separates its columns, the descriptor its
			// records, so the attribute for that wins over the others
			String[] names = (ent instanceof RecordImpl) ? new String[] {"Separator", "RecordSeparator", "ColumnSeparator"}
					: new String[] {"Separator", "ColumnSeparator", "RecordSeparator"};
			// Every present name is applied in turn, so the last one in the array wins. A Record
			// with Separator=";" and ColumnSeparator="," ends up with ",". An empty attribute
			// value is applied as well.
			for (int i = 0; i < names.length; i++) {
				value = atts.getValue(names[i]);
				if (value != null) ent.setSeparator(value);
			}
			
			value = atts.getValue("Columns");
			if (value != null && !"".equals(value) && !"".equals(value)) ent.setColumnCount(Integer.parseInt(value));
			
			// The Order is rebuilt from defaults for each tag, so a container without order
			// attributes gets a non-fixed order.
			ent.setOrder(parseOrder(atts));
		}


		private Order parseOrder(Attributes atts) {
			OrderImpl o = (OrderImpl)DefaultValues.getDefaultOrder();
			String value = null;
			value = atts.getValue("RecordOrder");
			// RecordOrder and ColumnOrder set the same flag, so when both are present ColumnOrder,
			// read second, decides. Only FIX, in any case, gives a fixed order.
			if (value != null && !"".equals(value) && !"".equals(value)) o.setFixed("FIX".equalsIgnoreCase(value));
			
			value = atts.getValue("ColumnOrder");
			if (value != null && !"".equals(value) && !"".equals(value)) o.setFixed("FIX".equalsIgnoreCase(value));
			return o;
		}


		private void setEntityAttributes(EntityImpl ent, Attributes atts) {
			String value = null;
			value = atts.getValue("Id");
			if (value != null && !"".equals(value)) ent.setId(value);
			
			value = atts.getValue("Name");
			if (value != null && !"".equals(value)) ent.setName(value);

			value = atts.getValue("Prefix");
			if (value != null && !"".equals(value)) ent.setPrefix(value);

			value = atts.getValue("Suffix");
			if (value != null && !"".equals(value)) ent.setSuffix(value);

			value = atts.getValue("Mandatory");
			// Only YES or TRUE, ignoring case, count as true; any other non-empty value sets
			// false.
			if (value != null && !"".equals(value)) ent.setMandatory("YES".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value));
			
			value = atts.getValue("Multiple");
			if (value != null && !"".equals(value)) ent.setMultiple("YES".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value));

			// Length and identifier are always replaced with newly parsed objects that start from
			// the defaults.
			ent.setLength(parseLength(atts));
			ent.setIdentifier(parseIdentifier(atts));
		}


		private Length parseLength(Attributes atts) {
			LengthImpl l = (LengthImpl)DefaultValues.getDefaultLength();
			String value = atts.getValue("Length");
			int x = 0;
			if (value != null && !"".equals(value)) {
				// A dot splits the value into pre-dot and post-dot lengths, so "10.2" gives 10 and
				// 2; without a dot, "8" sets the total length to 8.
				x = value.indexOf('.');
				if (x > -1) {
					l.setPreDotLength(Integer.parseInt(value.substring(0,x)));
					l.setPostDotLength(Integer.parseInt(value.substring(x+1,value.length())));					
				} else l.setTotalLength(Integer.parseInt(value));
			}
			return l;
		}


		private Identifier parseIdentifier(Attributes atts) {
			IdentifierImpl ident = (IdentifierImpl)DefaultValues.getDefaultIdentifier();
			
			String value = atts.getValue("IdentifierPos");
			// IdentifierPos and IdentifierLength must be integers, or parseInt aborts the parse.
			if (value != null && !"".equals(value)) ident.setPosition(Integer.parseInt(value));
			
			value = atts.getValue("IdentifierLength");
			if (value != null && !"".equals(value)) ident.setLength(Integer.parseInt(value));
			
			value = atts.getValue("Identifier");
			if (value != null) ident.setIdentifierString(value);

			return ident;
		}
	}
}
