/*
 * Converts delimited ASCII text into XML by following a descriptor document. execute fetches the
 * descriptor from the store for the current user and the DescFile parameter, decodes the input
 * document with the platform default charset, and fills a <Data/> root. createXml hands each
 * top-level descriptor element to createRecord. createRecord cuts the text into records between
 * their Prefix and Suffix (or Separator) strings, then gives each record's text to nested Record
 * descriptors recursively or splits it into values with createColumn. init must run before
 * execute, because execute reads the store through the client that init creates.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ASCIIPreSuffix implements Adapter, Serializable{
  private static final long serialVersionUID = 7028290417955775623L;
  private EngineContext engContext;
  /**
   * Transient, so it is null after deserialization until init runs again.
   */
  private transient XstoreClient xstore = null;
  /**
   * Starts at 1; execute sets it to -1 on failure, and nothing in this class sets it back.
   */
  private int status = 1;

  public void init() {
    xstore = new XstoreClient();
  }

  public boolean Activate() {
    return true;
  }
  public void setProcessContext( EngineContext ctx) {
	  engContext = ctx;
  }

  public boolean Passivate() {
    return true;
  }

  public X4Document execute( Hashtable params) {
    Document xmlDescriptor = null;
    Document xmlResult = null;
    String strDescriptorFile = (String)params.get( "DescFile");
    try {
      xmlDescriptor = DocumentHelper.parseText( xstore.selectDocument( String.valueOf( engContext.getUserId()), strDescriptorFile));
      X4Document x4doc = DocumentUtil.getInputDocument(params);
      byte[] helpData = x4doc.getAsByteArray( );
      String strData = new String(helpData,0,helpData.length);
      xmlResult = DocumentHelper.parseText( "<Data/>");
      createXml( xmlDescriptor, strData, xmlResult);
      return X4DocumentFactory.createX4Document(xmlResult, "UTF-8", "text/xml");
    }
    catch( Exception e) {
      LogHelper.generalError( e);
      status = -1;
      // On failure the caller gets a document holding the exception text instead of XML, and
      // getStatus then reports -1.
      return X4DocumentFactory.createX4Document( e.toString(), "UTF-8", null);
    }
  }

  public int getStatus() {
    return status;
  }

  private void createXml( Document i_xmlDescriptor, String i_strData, Document io_xmlResult) throws Exception {
    Element rootResultElem = io_xmlResult.getRootElement();
    Element rootDescElem   = i_xmlDescriptor.getRootElement();
    Iterator elemIterator  = rootDescElem.elementIterator();
    while( elemIterator.hasNext()) {
      Element nextDescElem = (Element) elemIterator.next();
      createRecord( nextDescElem, i_strData, rootResultElem);
    }
  }

  /**
   * Appends one element, named by the descriptor's Name attribute, for each record found in
   * i_strData. An empty Prefix means a single record that starts at offset 0.
   */
  private void createRecord( Element i_xmlRecDescriptor, String i_strData, Element i_xmlResult) throws Exception {
    Element xmlRecordNode = null;
    String strPrefix = i_xmlRecDescriptor.attributeValue( "Prefix");
    String strSuffix = i_xmlRecDescriptor.attributeValue( "Suffix");
    // Separator stands in only when Suffix is present but empty, and escape sequences in both
    // strings are resolved before any search.
    if (strSuffix.length() == 0)
      strSuffix = i_xmlRecDescriptor.attributeValue( "Separator");
    strPrefix = EscapeSequenceReader.readWithEscSequence( strPrefix);
    strSuffix = EscapeSequenceReader.readWithEscSequence( strSuffix);

    int iPrefixIndex  = 0;
    if (strPrefix.length() > 0)
      iPrefixIndex = i_strData.indexOf( strPrefix, 0);
    int iSuffixIndex  = 0;
    String strRecord = "";

    // Trace with data "[a;b]x[c;d]", Prefix "[" and Suffix "]": the prefix ends at 1 and the
    // suffix sits at 4, so the first record is "a;b".
    if (iPrefixIndex != -1) {
      iPrefixIndex += strPrefix.length();
      iSuffixIndex = i_strData.indexOf( strSuffix, iPrefixIndex);
      // A missing or empty suffix makes the record run to the end of the data.
      if (iSuffixIndex == -1 | strSuffix.length() == 0)
        iSuffixIndex = i_strData.length();
      strRecord = i_strData.substring( iPrefixIndex, iSuffixIndex);
    }
    else {
      // Prefix not found: one childless element is written and the loop below does not run.
      xmlRecordNode = i_xmlResult.addElement( i_xmlRecDescriptor.attributeValue( "Name"));
    }

    while (iPrefixIndex != -1) {
      xmlRecordNode = i_xmlResult.addElement( i_xmlRecDescriptor.attributeValue( "Name"));

      Iterator childElems = i_xmlRecDescriptor.elementIterator();
      if (childElems.hasNext()) {
        while( childElems.hasNext()) {
          Element nextElem = (Element) childElems.next();
          // Nested Record descriptors parse this record's text, not the whole input, so their
          // searches are relative to the record.
          if (nextElem.getName().equals( "Record"))
            createRecord( nextElem, strRecord, xmlRecordNode);
          else
            createColumn( nextElem, strRecord, xmlRecordNode);
        }
      }

      // With an empty Prefix the search is not repeated, so only one record is produced.
      // Continuing the trace, the next search starts at 5, finds "[" at 6 and yields "c;d"; the
      // search from 11 then fails and the loop ends with two records.
      if (iSuffixIndex < i_strData.length() && strPrefix.length() > 0) {
        iPrefixIndex = i_strData.indexOf( strPrefix, iSuffixIndex + 1);
        if( iPrefixIndex != -1) {
          iPrefixIndex += strPrefix.length();
          iSuffixIndex = i_strData.indexOf( strSuffix, iPrefixIndex);
          if (iSuffixIndex == -1 | strSuffix.length() == 0)
            iSuffixIndex = i_strData.length();
          strRecord = i_strData.substring( iPrefixIndex, iSuffixIndex);
        }
      }
      else
        iPrefixIndex = -1;
    }
  }

  /**
   * Emits one element per value found in the record. Unlike createRecord, an empty Prefix here
   * matches at every search position, so the Suffix or Separator alone splits the values.
   */
  private void createColumn( Element i_xmlColDescriptor, String i_strRecordData, Element i_xmlResult) throws Exception {
    Element xmlColumnNode = null;
    String strPrefix = i_xmlColDescriptor.attributeValue( "Prefix");
    String strSuffix = i_xmlColDescriptor.attributeValue( "Suffix");
    if (strSuffix.length() == 0)
      strSuffix = i_xmlColDescriptor.attributeValue( "Separator");
    strPrefix = EscapeSequenceReader.readWithEscSequence( strPrefix);
    strSuffix = EscapeSequenceReader.readWithEscSequence( strSuffix);

    int iPrefixIndex = i_strRecordData.indexOf( strPrefix, 0);
    int iSuffixIndex = 0;
    String strColumn = "";
    if (iPrefixIndex != -1) {
      iPrefixIndex += strPrefix.length();
      iSuffixIndex = i_strRecordData.indexOf( strSuffix, iPrefixIndex);
      if (iSuffixIndex == -1 | strSuffix.length() == 0)
        iSuffixIndex = i_strRecordData.length();
      strColumn = i_strRecordData.substring( iPrefixIndex, iSuffixIndex);
    }
    else {
      // Prefix not found: a single element without text is added.
      xmlColumnNode = i_xmlResult.addElement( i_xmlColDescriptor.attributeValue( "Name"));
    }

    while (iPrefixIndex != -1) {
      xmlColumnNode = i_xmlResult.addElement( i_xmlColDescriptor.attributeValue( "Name"));
      xmlColumnNode.setText( strColumn);
      if (iSuffixIndex < i_strRecordData.length()) {
        // The next search starts just past the suffix. Trace for "a;b;c" with no Prefix and
        // Separator ";": the values end at 1 and 3, giving "a" and "b". The last search finds no
        // ";", so "c" runs to the end at 5. Since 5 is not below the length, the loop stops after
        // three elements.
        iPrefixIndex = i_strRecordData.indexOf( strPrefix, iSuffixIndex + strSuffix.length());
        if( iPrefixIndex != -1) {
          iPrefixIndex += strPrefix.length();
          iSuffixIndex = i_strRecordData.indexOf( strSuffix, iPrefixIndex);
          if (iSuffixIndex == -1 | strSuffix.length() == 0)
            iSuffixIndex = i_strRecordData.length();
          strColumn = i_strRecordData.substring( iPrefixIndex, iSuffixIndex);
        }
      }
      else
        iPrefixIndex = -1;
    }
  }

}
