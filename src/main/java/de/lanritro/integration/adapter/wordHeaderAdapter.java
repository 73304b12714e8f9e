package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.util.TagValidator;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.poi.hpsf.NoPropertySetStreamException;
import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.Section;
import org.apache.poi.hpsf.Variant;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class wordHeaderAdapter implements XadManInterface,Serializable {
    private static final long serialVersionUID = -4847794838180032801L;
    private static final Logger logger = Logger.getLogger(wordHeaderAdapter.class);
    private int status = 1;
    private boolean change_prop = false;

	public void init() {
	}

	public boolean Activate() {
		return true;
	}
	
	public X4Document execute(Hashtable parameters) {
        X4Document x4doc = DocumentUtil.getInputDocument(parameters);
		try {
            Properties prop = System.getProperties(); // get system properties;
            if (prop.getProperty("file.encoding").equals("UTF-8")) {
                // temporarily switch the platform encoding to Cp1252 while the document is read
                this.change_prop = true;
                System.setProperty("file.encoding","Cp1252");
            }
            POIFSReader reader = new POIFSReader(); // object to read the POIFS document
            MyHolePOIFSReaderListener MyReader = new MyHolePOIFSReaderListener(); // listener to read the POIFS document
            reader.registerListener(MyReader); // register the listener with the reader
            logger.debug("Reading document ... \n"); // just a message
            reader.read(x4doc.getAsInputStream()); // read and parse the document
            Document result = DocumentFactory.getInstance().createDocument(); // create a new document to include the Word Document Properties
            Element root = result.addElement("WordHeader"); // create the root element with the name "WordHeader"
            // add the child elements to the root element (each element represents a group of properties)
            root.add(MyReader.getProps());
            root.add(MyReader.getStats());
            root.add(MyReader.getUser());
            
            // set exit status
            status = 1;
            if (this.change_prop) {
                System.setProperty("file.encoding","UTF-8"); // set the system property back to UTF-8
            }
			return X4DocumentFactory.createX4Document(result); // return the document containing the Word Document Properties
		} catch (Exception e) {
            status = -1;
            if (this.change_prop) {
                System.setProperty("file.encoding","UTF-8"); // set the system property back to UTF-8
            }
            logger.error(e.getMessage(),e);
			return X4DocumentFactory.createX4Document(e.toString(),"UTF-8",null);
		}
	}
    
    public int getStatus(){
        return status;
    }

	public boolean Passivate() {
		return true;
	}
    
    static class MyHolePOIFSReaderListener implements POIFSReaderListener {
        private Element props = DocumentFactory.getInstance().createElement("Properties");
        private Element stats = DocumentFactory.getInstance().createElement("Statistics");
        private Element user = DocumentFactory.getInstance().createElement("UserProperties");

        public void processPOIFSReaderEvent(POIFSReaderEvent event) {
            PropertySet ps = null;
            try {
                ps = PropertySetFactory.create(event.getStream()); // create POIFS DocumentSummary PropertySet Object
            } catch (NoPropertySetStreamException ex) {
                // streams that are no property sets are ignored
            } catch (Exception e) {
                logger.warn(e);
                return; // no need to read further
            }
            Element temp = null;
            if (event.getName().equals("\u0005SummaryInformation") ) {
                logger.debug("Handling Summary Information...");
                SimpleDateFormat date_form = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                List sections = ps.getSections(); // get the sections of the summary information stream
                if (!(sections.isEmpty())) {
                    Section sec = (Section) sections.get(0); // get the properties of the summary information stream section
                    Property [] properties = sec.getProperties(); // get the array of summary information properties
                    for (int i=0; i < properties.length;i++) {
                        Property prop = properties[i]; // get the property from the array
                        switch (((int)prop.getID())){
                            case 1: // Codepage(Document Encoding)
                                logger.debug("Encoding: " + prop.getValue());
                                break;
                            case 2: // Title of the document
                                logger.debug("Title: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Title");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 3: // Subject of the document
                                logger.debug("Subject: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Subject");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 4: // Author
                                logger.debug("Author: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Author");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 5: // Keywords inserted by the author
                                logger.debug("Keywords: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Keywords");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 6: // Comment added by the author
                                logger.debug("Comments: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Comments");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 7: // Template used to create this document
                                logger.debug("Template: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Template");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 8: // User who last saved the document
                                logger.debug("Last saved by: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("LastSavedBy");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 9: // Document revision number
                                logger.debug("Revision: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Revision");
                                    temp.setText((String) prop.getValue());
                                    props.add(temp);
                                }
                                break;
                            case 10: // Duration of time that the document was edited
                                if (prop.getValue() instanceof java.util.Date) {
                                    Date edit_time = (java.util.Date) prop.getValue();
                                    SimpleDateFormat date_format = new SimpleDateFormat("DDDD:HH:mm");
                                    date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    String string_date = date_format.format(edit_time);
                                    // the day is always one less
                                    StringTokenizer tokens = new StringTokenizer(string_date, ":");
                                    int days = Integer.parseInt(tokens.nextToken()) - 1;
                                    int hours = Integer.parseInt(tokens.nextToken());
                                    int minutes = Integer.parseInt(tokens.nextToken());
                                    logger.debug("Edit Time: " + (((days * 24 + hours) * 60) + minutes) + " minutes"); // just a message
                                    temp = DocumentFactory.getInstance().createElement("EditTime");
                                    temp.setText("" + (((days * 24 + hours) * 60) + minutes));
                                    props.add(temp);
                                }
                                break;
                            case 11: // Last Printed
                                logger.debug("Last printed: " + date_form.format((java.util.Date) prop.getValue()));
                                SimpleDateFormat date_format = new SimpleDateFormat("yyyy");
                                String year = date_format.format((java.util.Date) prop.getValue());  
                                if (!(year.equals("1601"))) {
                                    temp = DocumentFactory.getInstance().createElement("LastPrintedOn");
                                    temp.setText(date_form.format((java.util.Date) prop.getValue()));
                                    props.add(temp);
                                }
                                break;
                            case 12: // Date Created
                                logger.debug("Created: " + date_form.format(prop.getValue()));
                                date_format = new SimpleDateFormat("yyyy");
                                year = date_format.format((java.util.Date) prop.getValue());
                                if (!(year.equals("1601"))) {
                                    temp = DocumentFactory.getInstance().createElement("CreatedOn");
                                    temp.setText(date_form.format((java.util.Date) prop.getValue()));
                                    props.add(temp);
                                }
                                break;
                            case 13: // Date Modified
                                logger.debug("Modified: " + date_form.format(prop.getValue()));
                                date_format = new SimpleDateFormat("yyyy");
                                year = date_format.format((java.util.Date) prop.getValue());
                                if (!(year.equals("1601"))) {
                                    temp = DocumentFactory.getInstance().createElement("ModifiedOn");
                                    temp.setText(date_form.format((java.util.Date) prop.getValue()));
                                    props.add(temp);
                                }
                                break;
                            case 14: // Number of Pages
                                logger.debug("Pages: " + prop.getValue());
                                temp = DocumentFactory.getInstance().createElement("Pages");
                                temp.setText(""+prop.getValue());
                                stats.add(temp);
                                break;
                            case 15: // Number of Words
                                logger.debug("Words: " + prop.getValue());
                                temp = DocumentFactory.getInstance().createElement("Words");
                                temp.setText(""+prop.getValue());
                                stats.add(temp);
                                break;
                            case 16: // Number of Characters
                                logger.debug("Characters: " + prop.getValue());
                                temp = DocumentFactory.getInstance().createElement("Characters");
                                temp.setText(""+prop.getValue());
                                stats.add(temp);
                                break;
                            case 18: // Name of Application used to create the document
                                logger.debug("Application: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Application");
                                    temp.setText(""+prop.getValue());
                                    props.add(temp);
                                }
                                break;
                            default: // all other properties are skipped
                                break;
                        }	
                    }
                }
            }
            if (event.getName().equals("\u0005DocumentSummaryInformation") ) {
                logger.debug("Handling Document Summary Information...");
                SimpleDateFormat date_form = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                List sections = ps.getSections(); // get the sections
                if (!(sections.isEmpty())) {
                    Section sec = (Section) sections.get(0); // get properties of the first docsum information section
                    Property [] properties = sec.getProperties(); // get the array of properties
                    for (int i=0; i < properties.length;i++) {
                        Property prop = properties[i]; // get the property
                        switch (((int)prop.getID())){
                            case 1: // Codepage (Document Encoding)
                                logger.debug("Encoding: " + prop.getValue());
                                break;
                            case 2: // Document category
                                logger.debug("Category: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Category");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 5: // Number of lines
                                logger.debug("Lines: " + prop.getValue());
                                temp = DocumentFactory.getInstance().createElement("Lines");
                                temp.setText(""+prop.getValue());
                                stats.add(temp);
                                break;
                            case 6: // Number of paragraphs
                                logger.debug("Paragraphs: " + prop.getValue());
                                temp = DocumentFactory.getInstance().createElement("Paragraphs");
                                temp.setText(""+prop.getValue());
                                stats.add(temp);
                                break;
                            case 14: // Document's manager
                                logger.debug("Manager: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {
                                    temp = DocumentFactory.getInstance().createElement("Manager");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 15: // Company that the document is written for
                                logger.debug("Company: " + prop.getValue());
                                if (!((String) prop.getValue()).equals("")) {                                
                                    temp = DocumentFactory.getInstance().createElement("Company");
                                    try {
                                        temp.setText(new String(((String) prop.getValue()).getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                    } catch (UnsupportedEncodingException ex1) {
                                        temp.setText((String) prop.getValue());
                                    }
                                    props.add(temp);
                                }
                                break;
                            case 17: // Number of characters including spaces
                                logger.debug("Characters (with spaces): " + prop.getValue());
                                temp = DocumentFactory.getInstance().createElement("CharactersWithSpaces");
                                temp.setText(""+prop.getValue());
                                stats.add(temp);
                                break;
                            default: // all other properties are skipped
                                break;
                        }
                    }
                }
                sections.remove(0); // remove the first section so that only the user defined properties are accessed
                if (!(sections.isEmpty())) {
                    Section sec2 = (Section) sections.get(0); // get properties
                    Property [] properties2 = sec2.getProperties(); // get the array of properties
                    for (int i=0; i < properties2.length;i++) {
                        Property prop = properties2[i]; // get the property
                        if (prop.getID() > 1) { // skip the codepage property
                            if ((prop.getType() == Variant.VT_I4) || (prop.getType() == Variant.VT_BOOL) || (prop.getType() == Variant.VT_LPSTR)) {
                                String prop_name = sec2.getPIDString(prop.getID());
                                logger.debug("Property name: " + prop_name + " is of type: " + prop.getType() + " and has value: " + prop.getValue());
                                Element property = DocumentFactory.getInstance().createElement(TagValidator.getValidTag(prop_name));
                                try {
                                    if (prop.getType() == Variant.VT_LPSTR) {
                                        // replace vertical tabs with spaces
                                        if (! ((String)prop.getValue()).equals("")) {
                                            property.setText(new String(((String) prop.getValue()).replace((char) 11, ' ').getBytes("UTF-8"), "UTF-8")); // if this fails use the plattform encoding
                                        }
                                    } else {
                                        property.setText("" + prop.getValue());
                                    }
                                } catch (UnsupportedEncodingException ex1) {
                                    property.setText(((String)prop.getValue()).replace((char) 11, ' '));
                                }
                                user.add(property);
                            }
                            if (prop.getType() == Variant.VT_FILETIME) {
                                String prop_name = sec2.getPIDString(prop.getID());
                                String value = date_form.format((java.util.Date) prop.getValue());
                                logger.debug("Property name: " + prop_name + " is of type: " + prop.getType() + " and has value: " + value);
                                Element property = DocumentFactory.getInstance().createElement(TagValidator.getValidTag(prop_name));
                                property.setText(value);
                                user.add(property);
                            }
                        }
                    }
                }
            }
        }
        public Element getProps() {
            return this.props;
        }
        public Element getStats() {
            return this.stats;
        }
        public Element getUser() {
            return this.user;
        }
    }

	public static void main(String[] args) {

	}

}
