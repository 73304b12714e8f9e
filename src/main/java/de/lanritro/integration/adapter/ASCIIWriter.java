/*
 * Turns an XML input document into flat ASCII text using a descriptor document fetched from the
 * store for the current user and the DescFile parameter. The descriptor is parsed with DOM. The
 * input is streamed through a SAX handler that tracks the element path, looks up the matching
 * Record or Column description for each element, and appends each formatted leaf value to one
 * result string. The text is encoded in the input's encoding, or in the platform default when the
 * input has none. init must run before execute so that the store client exists.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ASCIIWriter implements Adapter, Serializable{
  private static final long serialVersionUID = 8811632495326477993L;
  private static final Logger logger = Logger.getLogger(ASCIIWriter.class);
  private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/adapter/Adapters");
  /**
   * Transient, so it is null after deserialization until init is called again.
   */
  private transient XstoreClient xstore = null;
  private String resultString=null;
  private int status = 1;
  private EngineContext engContext;

  public boolean Passivate() {
    return true;
  }
  public void setProcessContext( EngineContext ctx) {
	  engContext = ctx;
  }

  public X4Document execute( Hashtable params) {
    try {
      // Reset on every call, so a failure reported by getStatus refers only to the latest call.
      status = 1;
      String strDescriptorFile = (String)params.get( "DescFile");


      DocumentBuilderFactory domfactory = DocumentBuilderFactory.newInstance();
      domfactory.setValidating(false);
      domfactory.setIgnoringComments(true);
      DocumentBuilder dom = domfactory.newDocumentBuilder();

      String descr =xstore.selectDocument( String.valueOf( engContext.getUserId()), strDescriptorFile);

	Document doc = dom.parse(new org.xml.sax.InputSource( new StringReader(descr)));

      MySAXHandler handler= new MySAXHandler(doc);
      XMLReader reader = XMLReaderFactory.createXMLReader();
      // the input document must not pull in external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setContentHandler(handler);

      X4Document x4doc = DocumentUtil.getInputDocument(params);
      reader.parse( new InputSource( x4doc.getAsInputStream()));
      resultString = handler.getResult();

      String encoding = x4doc.getEncoding();
      // The input's declared encoding wins; otherwise the JVM's file.encoding is mapped to its
      // IANA name, and that same charset both encodes the bytes and is reported with them.
      if(encoding == null)
        encoding = MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
      return X4DocumentFactory.createX4Document(resultString.getBytes(encoding), encoding, "application/octet-stream");
    }
    catch( Exception e) {
      LogHelper.generalError( e);
      status = -1;
      return X4DocumentFactory.createX4Document( e.toString(), "UTF-8", null);
    }

  }

  public int getStatus() {
    return status;
  }

  public boolean Activate() {
    return true;
  }

  /**
   * Holds per-parse state, and execute builds a new instance for each call.
   */
  private class MySAXHandler extends DefaultHandler{

	private Document descr;
	private String result="";
	/**
	 * stack holds the names of the open input elements. recordStack holds, for each of them, the
	 * record description that was current before it opened, so endElement can restore it.
	 */
	private Vector stack = new Vector();
	private Vector recordStack = new Vector();
	private String currentData="";
	private Node  currentRecordDescr = null;
	private Node  currentColumnDescr = null;
	/**
	 * True only between a start tag and the next end tag with no start tag in between, which marks
	 * the element as a leaf.
	 */
	private boolean isLeafNode = false;

    public MySAXHandler(Document descr){
      super();
      this.descr=descr;
    }

	/**
	 * Depth-first search for a Record with the given Name, descending only through Record
	 * elements. The first match in document order wins, and null means there is none.
	 */
	private Node getRecord(Node start,String name){
       NodeList list = start.getChildNodes();
		for (int i=0;i<list.getLength();i++){
			Node n =list.item(i);
			if (n.getNodeName().equals("Record")){
				NamedNodeMap m = n.getAttributes();
                if ((m.getNamedItem("Name")!=null)&&(m.getNamedItem("Name").getNodeValue().equals(name))){
						return n;
					}else{
						n=getRecord(n,name);
						if (n!=null)	return n;
                }
            }
		}
		return null;
	}

    /**
     * Finds a Column with the given Name among start's children, descending into nested Records.
     * If start is null, the resulting exception is logged at debug level and null is returned.
     */
    private Node getColumn(Node start,String name){
		try{
		NodeList list = start.getChildNodes();
		for (int i=0;i<list.getLength();i++){
			Node n =list.item(i);
			if (n.getNodeName().equals("Column")){
				NamedNodeMap m = n.getAttributes();
				if ((m.getNamedItem("Name")!=null)&&(m.getNamedItem("Name").getNodeValue().equals(name))){
					return n;
				}
			}else if (n.getNodeName().equals("Record")){
				n=getColumn(n,name);
				if (n!=null) return n;
			}
		}
		return null;
		}catch(Exception ex){logger.debug(ex.getMessage());}
    return null;
  }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentData="";
        // Without namespace processing the local name can be empty, so the qualified name is used
        // instead.
        if (localName.length()==0) localName=qName;
	 try{
			isLeafNode=true;
			stack.add(localName);
			recordStack.add(currentRecordDescr);
			// Depth 2 is a direct child of the input root and selects a record description from
			// anywhere in the descriptor; deeper elements are first looked up as columns of that
			// record.
			if (stack.size()==2){
				currentRecordDescr = getRecord(descr.getDocumentElement(),localName);
				if (currentRecordDescr==null)
				  logger.error(bundle.getString("asciiwriter_logischer_fehler"));
			}else if (stack.size()>2){
				currentColumnDescr =getColumn(currentRecordDescr,localName);
				if (currentColumnDescr==null){
                    // An element that is not a column of the current record is looked up as a
                    // record, and that record's own attributes then serve as its column format.
                    currentRecordDescr = getRecord(descr.getDocumentElement(),localName);
					currentColumnDescr=currentRecordDescr;
				}
			}
         }catch(Exception ex){throw new SAXException(ex);}
		}

    public void endElement(String uri, String localName, String qName)throws SAXException {
		try{
			// Only leaf elements with a description are written; text of other elements is lost
			// because the next start tag clears currentData.
			if (isLeafNode&&(currentColumnDescr!=null)){
				makeColumn();
				result+=currentData;
			}
			stack.remove(stack.size()-1);
			// Restoring the saved description lets the elements that follow a nested record use
			// the parent record again.
			currentRecordDescr=(Node)recordStack.remove(recordStack.size()-1);
			isLeafNode=false;
		}catch(Exception ex){throw new SAXException(ex);}
    }
    /**
     * Returns def only when the attribute is absent; an attribute that is present but empty yields
     * the empty string.
     */
    private String getValue(String attrName,String def){
		Node n=currentColumnDescr.getAttributes().getNamedItem(attrName);
		if (n!=null) return n.getNodeValue();
		else return def;
    }

    /**
     * Leaves Prefix + data + Suffix + Separator in currentData. With Length 5, a String "ab"
     * becomes "ab   " and "abcdefg" becomes "abcde". An Integer "42" becomes "00042", and
     * "1234567" keeps its last five digits, "34567".
     */
    private void makeColumn(){
		if ( currentColumnDescr==null) return;
		int dataLength = -1;
		String data =getValue("Length","");
		if (data.length()>0) dataLength = Integer.parseInt(data);
		data=new String(currentData);
		currentData=ASCIIWriter.normalize(getValue("Prefix",""));
		String strType = getValue("Type","String");
        // Needed because getValue passes an empty Type attribute through unchanged.
        if (strType==null||strType.length()==0)
   	      strType=new String("String");
		if (dataLength>0){
			if (data.length()<dataLength){
			  char[] tmp = new char[dataLength];
	          if (strType.equals("String"))
	            for (int lauf=0;lauf<dataLength;lauf++){
				  try{
                   tmp[lauf]=data.charAt(lauf);
				  }catch(IndexOutOfBoundsException e) {
				   tmp[lauf] = 32;
				  }
			   }
              // Zeros fill the first dataLength - data.length() positions, then the digits are
              // copied in order.
              if (strType.equals("Integer"))
	            for (int lauf=0,count=0;lauf<dataLength;lauf++){
				  if (lauf<dataLength-data.length())
                   tmp[lauf]='0';
				  else {
					tmp[lauf]=data.charAt(count);
					count++;
				  }
				}
			  data = new String (tmp);
		    }else if (data.length()>dataLength){
			  if (strType.equals("String"))
			    data=data.substring(0,dataLength);

			  if (strType.equals("Integer"))
			    data=data.substring(data.length()-dataLength);
			}
        }
    currentData+=data;
    currentData+=ASCIIWriter.normalize(getValue("Suffix",""));
    currentData+=ASCIIWriter.normalize(getValue("Separator",""));
    }

    /**
     * SAX may deliver one text node in several chunks, so the chunks are concatenated.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
		currentData+=new String(ch,start,length);
	}

    public String getResult(){
		  return result;
	}

 }
   public void init() {
     xstore = new XstoreClient();
   }

  // resolves the escape sequences \\, \n and \t
  public static String normalize(String pom){
    String s="";
    int i=0;
      int from=0;
    try{
    while ((i=pom.indexOf('\\',i))>=0){
	  s+=pom.substring(from,i);
      char c= pom.charAt(i+1);
	  if (c=='\\'){
	  	  s+=c;
	  	  i++;
      }
      if (c=='n'){
	  	  s+="\n";
  		  i++;
      }
      if (c=='t'){
	  	  s+="\t";
  		  i++;
  	  }
      i++;
      from=i;
    }
    }catch(Exception e) {LogHelper.generalError(e);}
    // After a normal end, indexOf has left i at -1, so the rest after the last escape is taken
    // from from. i is non-negative only when the loop was left through the exception.
    if (i>=0){
		s+=pom.substring(i);
	}else{
		s+=pom.substring(from);
	}
	return s;
  }

}
