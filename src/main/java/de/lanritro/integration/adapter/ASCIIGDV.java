/*
 * Converts a fixed-length ASCII GDV file into an XML tree of records and columns, driven by a
 * descriptor document fetched from the repository for the caller's user. execute loads the record
 * geometry from the descriptor, strips an optional 16-byte iXcon header and reads the record count
 * from near the end of the data. createXml then walks the data record by record:
 * getRecordDescriptor picks a descriptor by Satzart, Sparte group and version, and createRecord
 * recurses into sub-record descriptors and cuts columns, sharing the cursor fields recordPos and
 * columnPos. Records 0001 fill the version map used by later lookups, and records 4900 copy a
 * Base64 slice of the binary area that follows the counted records.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.Base64;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Adapter to parse ASCII GDV files into XML.
 */
public class ASCIIGDV implements Adapter, Serializable
{
	private static final long serialVersionUID = 6479593229163856642L;

	private static final String SEPERATOR = "_";
  	private static final String MODULE_NAME = "iXadMan[ASCIIGDV]";
  	/**
  	 * In a 0001 record, column elements whose names begin with this prefix carry versions, and the
  	 * rest of the name becomes the key in versions.
  	 */
  	private static final String VERSION_PREFIX = "Satzart_";

 	private static final Logger logger = Logger.getLogger(ASCIIGDV.class);


	// local vars
	private transient Xstore ixstore = new XstoreClient(); // Zugriff auf die Descriptoren im Repository
	/**
	 * Record geometry read from the descriptor; every slice of strData is cut to recordLength
	 * characters.
	 */
	private int recordLength = 0;
	private int idPos = 0;
	private int idLength = 0;
	/**
	 * strData and byteData hold the input without any iXcon header, so offsets in both start at
	 * the first GDV record.
	 */
	private String strData = null;
	private byte[] byteData = null;
	/**
	 * Start of the record being parsed; createXml, createRecord and createColumn all read it, and
	 * the first two advance it.
	 */
	private int recordPos = 0;
	/**
	 * Offset of the next column inside the current record, reset to 0 for each record in
	 * createRecord.
	 */
	private int columnPos = 0;
	/**
	 * Starts at 1 and is set to -1 when execute fails; getStatus returns it.
	 */
	private int status = 1;
	private int recordNumber = 0;
	/**
	 * Position right after the counted records, recordLength * (recordNumber + 1); the binary area
	 * starts here.
	 */
	private int binaryPos = 0;
	/**
	 * Position of the one-character Teilsatz number; 0 means the descriptor had no TeilsatzPos,
	 * and every sub-record descriptor then applies in order.
	 */
	private int teilsatzPos = 0;
	private EngineContext engContext;
	/**
	 * Version per Satzart key or per Satzart_Sparte key, filled from 0001 records and cleared at
	 * the start of each execute.
	 */
	private Map versions = new HashMap();
	private String defaultVersion = null;

	/**
	 * Mapping von Sparten aus den GDV-Saetzen auf die Sparten-Gruppen SV bzw. TV
	 * (Sparte kommt aus Position 11 bis 13 des Satzes).
	 */
	static private Map spartenMapping = new HashMap();
	
	static {
		spartenMapping.put( "080", "SV" );
		spartenMapping.put( "081", "SV" );
		spartenMapping.put( "082", "SV" );
		spartenMapping.put( "083", "SV" );
		spartenMapping.put( "231", "SV" );
		spartenMapping.put( "089", "SV" );
		spartenMapping.put( "090", "SV" );
		spartenMapping.put( "099", "SV" );
		spartenMapping.put( "100", "SV" );
		spartenMapping.put( "109", "SV" );
		spartenMapping.put( "110", "SV" );
		spartenMapping.put( "120", "SV" );
		spartenMapping.put( "150", "SV" );
		spartenMapping.put( "180", "SV" );
		spartenMapping.put( "181", "SV" );
		spartenMapping.put( "210", "SV" );
		spartenMapping.put( "171", "TV" );
		spartenMapping.put( "172", "TV" );
		spartenMapping.put( "174", "TV" );
		spartenMapping.put( "175", "TV" );
		spartenMapping.put( "176", "TV" );
		spartenMapping.put( "179", "TV" );
		spartenMapping.put( "232", "TV" );
	}

	/**
	 * CONSTRUCTOR
	 *
	 * @param moduleNumber
	 */
	public ASCIIGDV( Integer moduleNumber ) { }

	/**
	 * Default CONSTRUCTOR
	 */
	public ASCIIGDV() { }


	/**
	 * Setzt den Kontext des Aufrufers; daraus wird die UserId fuer den Repository-Zugriff gelesen.
	 */
	public void setProcessContext(EngineContext ctx)
	{
		// Must be called before execute, which reads the user id for the repository lookup from
		// this context.
		this.engContext = ctx;
	}


	/**
	 * wird zwecks Aktivierung gebraucht
	 * @return
	 */
	public boolean Activate()
	{
		return true;
	}


	public boolean Passivate()
	{
	  return true;
	}


  /**
  	* Execute ist die eigentliche Implementierung des Adapters
  *
  */
  public X4Document execute(Hashtable params )
    {
	  X4Document x4doc = null;
	  Document resultXML = null;
	  String helpString = null;
	  byte[] helpData = null;
	  String helper = null;
	  Document xmlDescriptor = null;
	  String strDescriptorFile = (String)params.get("DescFile");

      try
      {

    	  x4doc = DocumentUtil.getInputDocument(params);

    	  // ixstore is transient, so it is null after deserialization and is recreated here.
    	  if (ixstore == null) ixstore = new XstoreClient();
    	  // Cursor and version state are reset because one instance can run execute several times.
    	  recordPos = 0;
    	  teilsatzPos = 0;
    	  versions.clear();
    	  defaultVersion = null;

    	  // Conf von IXStore holen
    	  logger.debug(MODULE_NAME+"Descriptor: " + strDescriptorFile);

    	  // Without a context set, this dereference throws and the catch block returns the error
    	  // text as the document.
    	  String strDescrXML = ixstore.selectDocument(String.valueOf(engContext.getUserId()), strDescriptorFile);
    	  xmlDescriptor = DocumentHelper.parseText(strDescrXML);

    	  helper = xmlDescriptor.selectSingleNode("/Descriptor/@RecordLength").getText();
          this.recordLength = Integer.parseInt(helper);
    	  helper = xmlDescriptor.selectSingleNode("/Descriptor/@IdentifierLength").getText();
    	  this.idLength = Integer.parseInt(helper);
    	  helper = xmlDescriptor.selectSingleNode("/Descriptor/@IdentifierPos").getText();
    	  this.idPos = Integer.parseInt(helper);
    	  // TeilsatzPos is optional; without it teilsatzPos stays 0.
    	  if (xmlDescriptor.selectSingleNode("/Descriptor/@TeilsatzPos") != null)
    	  {
	    	  helper = xmlDescriptor.selectSingleNode("/Descriptor/@TeilsatzPos").getText();
	    	  this.teilsatzPos = Integer.parseInt(helper);		
    	  }

          logger.debug(MODULE_NAME+"RecordLength: "+recordLength);
          logger.debug(MODULE_NAME+"IdentifierLength: "+idLength);
          logger.debug(MODULE_NAME+"IdentifierPos: "+idPos);
          logger.debug(MODULE_NAME+"TeilsatzPos: " + teilsatzPos);

          resultXML = DocumentHelper.parseText("<Data/>");

          helpData = x4doc.getAsByteArray();

          // Suche iXcon Ident in den ersten 16 Bytes
          // dadurch wird ermoeglicht iXcon Dokumente als ASCII GDV zu integrieren
          helpString = new String(helpData, 0, 16);
          logger.debug(MODULE_NAME+"iXcon ident: "+helpString);
          // The header is matched case-insensitively anywhere in the first 16 bytes. When it is
          // present, those bytes are dropped from both copies of the data, and the header text
          // after its first five characters is kept in an iXcon element.
          if (helpString.toUpperCase().indexOf("IXCON") >= 0)
          {	        	
              logger.debug(MODULE_NAME+"iXcon ident gefunden");
        	  strData = new String(helpData, 16, (helpData.length-16));
              byteData = new byte[helpData.length-16];
              System.arraycopy(helpData, 16, byteData, 0, (helpData.length-16));

              Element helpElem = resultXML.getRootElement().addElement("iXcon");
              helpElem.setText(helpString.substring(5));
          }
          else
          {
              logger.debug(MODULE_NAME+"iXcon ident NICHT gefunden");
        	  strData = new String(helpData, 0, helpData.length);
        	  byteData = new byte[helpData.length];
              System.arraycopy(helpData, 0, byteData, 0, helpData.length);
          }

          helpString = null;

          // Get recordNumber for the Extra Info Records
          getRecordCount();

          logger.debug(MODULE_NAME+"Number of Records: "+recordNumber);

          // für die Versions-Zuordnung wird hier lediglich eine Default-Version
          // gespeichert. Weitere Versionen werden in der rekursiven Suche
          // mit den Sätzen 0001 gesetzt
          if (strData.startsWith("0001"))
          {
        	  // Version aus Satzart 0001, Position 96 bis 98
        	  defaultVersion = strData.substring(95,98);
        	  // Seeds the version for Satzart 0001 and the fallback for all other records before
        	  // the first 0001 record is parsed.
        	  versions.put("0001", defaultVersion);
          }
          logger.debug("Default Version: >" + defaultVersion + "<");
          
          // Bearbeiten
          createXml(xmlDescriptor, resultXML);

          return X4DocumentFactory.createX4Document( resultXML, "UTF-8", "text/xml" );
      }
      catch(Exception e) {
    	  LogHelper.generalError (e);
          // Marks the failure for getStatus; the exception text itself is returned as the output
          // document.
          status = -1;
    	  return X4DocumentFactory.createX4Document( e.toString(), "UTF-8", null );			
      }
	}

  // gibt Status zurück
  public int getStatus()
	{
    return (status);
  }

//--------------------------------------------------------------
  private int createXml(Document i_xmlDesc, Document io_xmlResult) throws Exception
//--------------------------------------------------------------
  {
	  int status = 1;
	  String record = null;
	  Element xmlRecordDescriptor = null;

	  // Runs while a full record still fits from recordPos, so a trailing partial record is
	  // ignored.
	  while (recordPos+recordLength <= strData.length())
	  {
		  record = strData.substring( recordPos, recordPos+recordLength );
		  xmlRecordDescriptor = getRecordDescriptor ( i_xmlDesc, record );
		  if( xmlRecordDescriptor != null ) createRecord( xmlRecordDescriptor, io_xmlResult.getRootElement() );
		  else recordPos += recordLength;
		  // Once the cursor reaches the binary area, it jumps to the last full record, skipping
		  // the binary bytes. Example: recordLength 256 and recordNumber 3 give binaryPos 1024.
		  // After the record at 768 the cursor is at 1024 and moves to length-256. After that
		  // record, recordPos+recordLength exceeds the length, and the loop ends.
		  if( recordPos >= binaryPos && (recordPos+recordLength) <= strData.length() )
			  recordPos = strData.length() - recordLength;
	  }// while

	  return status;
  } // createXml

  //--------------------------------------------------------------
  private Element getRecordDescriptor(Document i_xmlDesc, String record)
  //--------------------------------------------------------------
  {
	  // Satzart is the first four characters and Sparte is characters 11 to 13.
	  String satzart = record.substring(0, 4);
	  String sparte = record.substring(10, 13);
	  
	  // A Sparte listed in spartenMapping is replaced by its group SV or TV; other codes are used
	  // as they are.
	  if( spartenMapping.containsKey( sparte ) ) {
		  sparte = (String)spartenMapping.get(sparte);
	  }
	  
	  String version = getVersion( satzart, sparte );
	  Element ret = null;
	  
	  if( logger.isDebugEnabled() ) {
		  logger.debug( "Doing descriptor lookup with the following values" );
		  logger.debug( "  Satzart: >" + satzart + "<" );				  
		  logger.debug( "  Sparte : >" + sparte  + "<" );				  
		  logger.debug( "  Version: >" + version + "<" );				  
	  }
	  
	  // lookup
	  String id = satzart + SEPERATOR + sparte + SEPERATOR + version;
      // Lookups go from most to least specific: Satzart_Sparte_Version, Satzart_Sparte,
      // Satzart_Version, then Satzart alone. For Satzart 0200, Sparte 080 and version v, this
      // tries 0200_SV_v, 0200_SV, 0200_v and 0200.
      ret = (Element)i_xmlDesc.selectSingleNode( "/Descriptor/Record[@Identifier='" + id + "']" );
      if( ret != null ) {
    	  if( logger.isDebugEnabled() ) logger.debug( "using Descriptor >" + id + "<" );
    	  return ret;
      }
      else if( logger.isDebugEnabled() ) {
		  logger.debug( "Descriptor >" + id + "< not found, using fallback mechanism" );    	  
      }
      
      id = satzart + SEPERATOR + sparte;
      ret = (Element)i_xmlDesc.selectSingleNode( "/Descriptor/Record[@Identifier='" + id + "']" );
      if( ret != null ) {
    	  if( logger.isDebugEnabled() ) logger.debug( "using Descriptor >" + id + "<" );    	  
    	  return ret;
      } 

      id = satzart + SEPERATOR + version;
      ret = (Element)i_xmlDesc.selectSingleNode( "/Descriptor/Record[@Identifier='" + id + "']" );
      if( ret != null ) {
    	  if( logger.isDebugEnabled() ) logger.debug( "using Descriptor >" + id + "<" );                    	  
    	  return ret;
      } 
      
      // When even this fails, null is returned after logging, and createXml skips the record.
      ret = (Element)i_xmlDesc.selectSingleNode( "/Descriptor/Record[@Identifier='" + satzart + "']" );
      if( ret == null )
      	logger.error( 
      			"no Descriptor found for Satzart >" + satzart + "< " +
      			"Sparte >" + sparte + "< " +
      			"Version >" + version + "<. " +
      			"Full Descriptor ID would be >" + satzart + "_" + sparte + "_" + version + "<" );
      else if( logger.isDebugEnabled() ) logger.debug( "using Descriptor >" + satzart + "<" );                                          
      return ret;
  } // getRecordDescriptor
  
  /**
   * A version stored for Satzart plus Sparte group wins over one stored for the Satzart alone. The
   * default from a 0001 record is the last fallback, and it may be null.
   */
  private String getVersion( String satzart, String sparte ) {
	  Object ret = this.versions.get( satzart + SEPERATOR + sparte );
	  if( ret != null ) return ret.toString();
	  ret = this.versions.get( satzart );
	  if( ret != null ) return ret.toString();
	  return this.defaultVersion;
  }
  

  //--------------------------------------------------------------
  private int createRecord(Element i_xmlRecDescriptor, Element xmlRecResult) throws Exception
  //--------------------------------------------------------------
  {
	  int status = 1;
	  org.dom4j.Element xmlResult = null;
	  List xmlColList = null;
	  Element xmlColumnDescriptor = null;
	  Element xmlSubRecordDescriptor = null;
	  int columnCount = 0;
	  int subRecCount = 0;
	  String record = strData.substring( recordPos, recordPos+recordLength );
	  // The Teilsatz number is the single character at teilsatzPos of the current record.
	  String teilsatz = record.substring ( teilsatzPos, teilsatzPos+1 );

      xmlResult = xmlRecResult.addElement(i_xmlRecDescriptor.attributeValue("Name")); // Recordname
   	  logger.debug(MODULE_NAME + "Enter Create Record at: " + recordPos);
   	  logger.debug(MODULE_NAME + "CreateRecord: "+i_xmlRecDescriptor.attributeValue("Name"));
   	  List xmlSubRecList = i_xmlRecDescriptor.selectNodes("Record");
	  subRecCount = xmlSubRecList.size();
	  boolean found = false;
  	  // Sub-record descriptors are tried in document order. Each one whose Identifier equals the
  	  // current Teilsatz consumes records through the recursive call; when teilsatzPos is 0, every
  	  // one does. The list is walked only once, so the descriptors must be ordered as the
  	  // Teilsaetze appear in the data.
  	  for (int i = 0; i < subRecCount; i++)
  	  {
  		  xmlSubRecordDescriptor = (Element)xmlSubRecList.get(i);

  		  logger.debug(MODULE_NAME + "CreateRecord TS: "+teilsatz);
  		  if (xmlSubRecordDescriptor.attributeValue("Identifier").equalsIgnoreCase(teilsatz) 
  				  || teilsatzPos == 0)
  		  {
  			  logger.debug(MODULE_NAME + "Found SubRecord: " + teilsatz);
  			  createRecord(xmlSubRecordDescriptor, xmlResult);
  			  // aktuellen Satz nach dem Unterdatensatz neu lesen
  			  record = strData.substring (recordPos, recordPos+recordLength);
  			  teilsatz = record.substring ( teilsatzPos, teilsatzPos+1 );
  			  found = true;
  		  }
  	  }
  	  
  	logger.debug(MODULE_NAME + "Finished search loop.");
	  // Test for columns
	  xmlColList = i_xmlRecDescriptor.selectNodes ("Column");
	  columnCount = xmlColList.size();

	  // Spaltenposition fuer diesen Satz zuruecksetzen
	  columnPos = 0;

	  for (int j = 0; j < columnCount; j++)
	  {
		  xmlColumnDescriptor = (Element)xmlColList.get(j);
		  createColumn (xmlColumnDescriptor, xmlResult);
	  }

	  int identifier = 0;
	  // A one-character Identifier marks a Teilsatz descriptor, so the Satzart comes from its
	  // parent. Ids longer than four characters, such as 4900_SV, are cut to their first four
	  // characters before parsing.
	  String id = i_xmlRecDescriptor.attributeValue("Identifier");
	  if (id.length() == 1)
		  id = i_xmlRecDescriptor.getParent().attributeValue("Identifier");
	  if (id.length() > 4)
		  identifier = Integer.parseInt(id.substring(0,4));
	  else
		  identifier = Integer.parseInt(id); 
	  // Satzart 4900 carries Offset and Laenge of a slice of the binary area.
	  if (identifier == 4900)
	  {
		  getBinary(xmlResult);		  
	  }
	  // Satzart 0001 parses to 1; its Satzart_ columns update the version map for the records that
	  // follow.
	  if( identifier == 1 ) 
		  fillVersionlist(xmlResult);	  
	  // zum naechsten Satz weitergehen, sofern nicht schon durch Unterdatensaetze geschehen
	  if ((columnCount > 0) || (columnCount == 0 && subRecCount == 0) || !found) 
	  {
		  // The cursor is left alone only for a record that has sub-records, no columns and at
		  // least one matched sub-record, because those sub-records already moved past it.
		  recordPos += recordLength;
	  }

	  logger.debug(MODULE_NAME + "Leave Create Recorda at: " + recordPos);

	  return status;
  } // createRecord

  /**
   * Hilfsmethode, die aus den Satzart_-Spalten eines Satzes 0001 die Versionen
   * je Satzart in die Versionsliste uebernimmt
   */
  private void fillVersionlist( Element record ) {
	  // Example: a child Satzart_0200 with text " v " stores versions[0200] = v. Empty texts are
	  // ignored, so they never replace a known version.
	  Iterator it = record.elementIterator();
	  while( it.hasNext() ) {
		  Element e = (Element)it.next();
		  if( e.getName().startsWith( VERSION_PREFIX ) ) {
			  String key = e.getName().substring( VERSION_PREFIX.length() );
			  String value = e.getText().trim();
			  if( value.length() > 0 ) {
				  versions.put( key, value );
				  
		    	  if( logger.isDebugEnabled() ) 
		    		  logger.debug( "setting Version for >" + key + "< to >" + value + "<" );				  
		    	  
		    	  // immer die 0001 Satzart setzen fuer den Fall, das keine andere gefunden wird,
		    	  // für die wir eine Version kennen
		    	  if( key.equals("0001") ) {
		        	  // A 0001 key also replaces defaultVersion, so a later 0001 record changes
		        	  // the fallback for every record after it.
		        	  if( logger.isDebugEnabled() ) 
		        		  logger.debug( "setting default Version to >" + value + "<" );		    		  
		    		  defaultVersion = value;
		    	  }
			  }
		  }
	  }
  } // fillVersionlist
  

  //--------------------------------------------------------------
  private int createColumn(Element i_xmlColDescriptor, Element xmlColResult) throws Exception
  //--------------------------------------------------------------
  {
	  int status = 1;
	  org.dom4j.Element xmlResult = null;
	  int columnLength = 0;
	  String strColumn = null;

	  // A missing Length attribute makes parseInt throw, which aborts the whole execute. Lengths
	  // of zero or less add no element and leave columnPos unchanged.
	  columnLength = Integer.parseInt(i_xmlColDescriptor.attributeValue("Length"));
	  logger.debug(MODULE_NAME + "CreateColumn: "+columnLength);
	  if (columnLength > 0)
	  {
		  // Columns are consecutive: lengths 4 and 5 read recordPos+0..4 and recordPos+4..9, with
		  // the end exclusive.
		  strColumn = strData.substring (recordPos+columnPos, recordPos+columnPos+columnLength);
		  columnPos += columnLength;
		  xmlResult = xmlColResult.addElement(i_xmlColDescriptor.attributeValue("Name")); // Columnname
		  xmlResult.setText(strColumn.trim());
	  }
			
	  return status;
  } // createColumn

  private void getRecordCount () throws NumberFormatException, Exception
  {
     String helper;
     // The record count is the ten characters from 249 to 240 characters before the end of the
     // data; text that is not numeric throws and ends in the error path.
     helper = strData.substring(strData.length()-249, strData.length()-239);
     recordNumber = Integer.parseInt(helper);
     // Example: recordLength 256 and a count of 3 give binaryPos 1024, one record plus three
     // counted records.
     binaryPos = recordLength + (recordNumber * recordLength);
  } // getRecordCount

  private void getBinary(Element xmlBinaryResult) throws Exception
  {
    int offset = 0;
    int length = 0;
    byte[] helpData = null;
    String helpString = null;
    String helper = null;

    // Offset and Laenge are the columns that createColumn produced for the 4900 record, so its
    // descriptor must define them.
    helper = xmlBinaryResult.selectSingleNode("Offset").getText();
    offset = Integer.parseInt(helper);
    helper = xmlBinaryResult.selectSingleNode("Laenge").getText();
    length = Integer.parseInt(helper);
    
    logger.debug("Offset: "+offset);
    logger.debug("Offset: "+length);

    // Offset is 1-based within the binary area: binaryPos 1024, offset 1 and length 10 copy bytes
    // 1024 to 1033. The long arithmetic keeps the range check from overflowing int.
    long start = (long) this.binaryPos + offset - 1;
    if (length < 0 || start < 0 || start + length > byteData.length)
    {
      throw new IndexOutOfBoundsException("Binary data out of range: offset " + offset + ", length " + length);
    }

    helpData = new byte[length];
    System.arraycopy(byteData, (int) start, helpData, 0, length);
    // The bytes are stored as Base64 so that arbitrary binary data fits into XML text.
    helpString = new String(Base64.encodeBytes(helpData));

    org.dom4j.Element xmlResult = xmlBinaryResult.addElement("Binary_Data");

    // As Base64 string
    xmlResult.setText(helpString);
  }


  public void init() {}
  

}
