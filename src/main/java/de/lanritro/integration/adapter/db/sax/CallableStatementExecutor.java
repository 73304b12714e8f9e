/*
 * Runs one stored-procedure call and writes its output as SAX events inside a single result
 * element. execute prepares the call and registers output parameters from procedure metadata
 * looked up through the element's attributes. It then binds in-out values taken from attributes
 * whose local names start with inoutparameter, and executes. Output parameter values are written
 * first, then the rows of any result set through ResultSet2XML, and the statement is closed on
 * every path. The metadata field is replaced by registerParameters and then read by binding and
 * flushing, so these steps must run in that order within one call.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.metadata.CallableStatementUtilities;
import de.lanritro.integration.adapter.db.metadata.ParameterMetaData;
import de.lanritro.integration.adapter.db.plugins.api.ColValue;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;
import de.lanritro.integration.adapter.db.plugins.api.ValueReader;
import de.lanritro.integration.adapter.db.plugins.defaultadapter.Field;
import de.lanritro.integration.adapter.db.util.CallableStatementResultSetAdapter;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.TagValidator;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CallableStatementExecutor implements StatementExecutor{

  private String cmds;
  private String resulttag;
  /**
   * Maps parameter names to the tag names produced by TagValidator, kept for the executor's
   * lifetime.
   */
  private Map<String, String> validtagcache = new Hashtable<String, String>();

  private ValueReader reader;
  private List<ParameterMetaData> metadata = new Vector<ParameterMetaData>();
  private StatementParameterSetter setter;
  private Configuration conf;

  public CallableStatementExecutor(String resulttag,
	  						       String cmds,
	  			                   ValueReader reader,
	  			                   StatementParameterSetter setter,
	  			                   Configuration conf){
	  // A null tag falls back to "result".
	  if(resulttag == null) this.resulttag = "result";
	  else this.resulttag = resulttag;
	  this.cmds = cmds;
	  this.reader = reader;
	  this.setter = setter;
	  this.conf = conf;
  }

  private void registerParameters(Connection conn, CallableStatement cstmt, Attributes atts) throws SQLException{
	 String catalog           = atts.getValue("catalog");
	 String schemaPattern     = atts.getValue("schemaPattern");
	 String procedureNamePattern = atts.getValue("procedureNamePattern");
	 String columnNamePattern = atts.getValue("columnNamePattern");
	 String procedureName = atts.getValue("procedureName");

	 if(schemaPattern == null) {
       // Without a schemaPattern attribute, the configured login name, upper-cased, is used as the
       // schema pattern.
       schemaPattern = conf.getValue("Login").toUpperCase();
	 }

	 metadata = CallableStatementUtilities.getMetaData(conn, catalog, schemaPattern, 
	                     procedureNamePattern, columnNamePattern, procedureName);
	 // Replaces the metadata field; output parameters must be registered before the statement is
	 // executed.
	 CallableStatementUtilities.registerOutputParameters(cstmt, metadata);
  }

  private void bindInOutParameters(CallableStatement cstmt, Attributes atts, List<ParameterMetaData> metadata)
									  throws XQLException, SQLException{
      // Collects the in-out values in attribute order; that order must match the order of in-out
      // parameters in the metadata.
      List<String> inout = new Vector<String>();

	  for(int i=0; i<atts.getLength(); i++){
		String name = atts.getLocalName(i);
		if(name.startsWith("inoutparameter"))
		  inout.add(atts.getValue(i));
	  }

	  // count tracks the JDBC parameter index: out and return parameters advance it, and each
	  // in-out parameter is bound at the current index with the next collected value.
	  int count = 1;
	  Iterator<ParameterMetaData> it = metadata.iterator();
      Iterator<String> it2 = inout.iterator();
      ParameterMetaData pmeta;
 	  while(it.hasNext()){
		pmeta = it.next();
		if(pmeta.isOut()) count++;
		if(pmeta.isReturn()) count++;
		if(pmeta.isInOut())
		  setter.setParameter(cstmt, count++, new Field(pmeta.toColumn(), it2.next(), null, false));
	  }
    }

  public int execute(Connection conn,
  	             ContentHandler ch,
  	             ValueReader vreader,
  	             int fetchsize,
  	             int beginwith,
  	             String dateformat,
                 Attributes atts) throws SAXException{
  	/* PERFORMANCE
  	* If we really want to use scrollable results (fetchsize > 0 & beginwith >0),
  	* we have to check the driver.
  	*/
  	CallableStatement stmt = null;
  	try{
  	  // Scrolling is used only when fetchsize and beginwith are both positive and the driver
  	  // supports insensitive read-only scrolling; otherwise a default call is prepared.
  	  boolean supportsScrollable = (fetchsize>0 && beginwith>0) &&
  	                               conn.getMetaData().supportsResultSetConcurrency(
  	                                  ResultSet.TYPE_SCROLL_INSENSITIVE,
  	                                  ResultSet.CONCUR_READ_ONLY);
  	 if(supportsScrollable){
        stmt= conn.prepareCall(cmds, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
  	 }
  	 else{
      stmt= conn.prepareCall(cmds);
  	 }

  	 //register output parameters
  	 registerParameters(conn, stmt, atts);

  	 //if we have inout parameters, then read them and bind them to the statement
  	 bindInOutParameters(stmt, atts, metadata);

  	 //execute
  	 stmt.execute();

  	 ResultSet rs = null;
  	 try{
	     // Failure to fetch the result set is logged and treated as no result set, so the output
	     // parameters are still written.
	     rs = stmt.getResultSet();
  	 }
  	 catch(Exception e){
	   LogHelper.generalError(e);
	 }

  	 ch.startElement("",resulttag,resulttag,new AttributesImpl());
  	 // Output parameters are written inside the result element, before any rows.
  	 flushOutputParameters(stmt, reader, metadata, ch, dateformat);

  	 int affected_rows=0;

  	 if (rs!=null){
        if(supportsScrollable){
          // Applies the fetch size and moves the cursor to row beginwith before conversion starts.
          ConfigHelper.setResultSetParameters(rs, fetchsize, beginwith);
    	}
  	    // The count from ResultSet2XML is the method's result; it stays 0 when the call produced
  	    // no result set.
  	    affected_rows = new ResultSet2XML().toXML(ch, rs, vreader, resulttag, fetchsize, dateformat);
  	 }

  	  ch.endElement("",resulttag,resulttag);
	  
  	  return affected_rows;
  	}
  	catch(Exception ex){
  	  // Any failure, from SQL or SAX, reaches the caller wrapped in a SAXException.
  	  throw new SAXException(ex);
  	}
  	finally{
  	  // Closing the statement also closes its current result set.
  	  if(stmt != null){
  	    // Errors on close are only logged, so they do not replace the result or the exception
  	    // already being thrown.
  	    try{ stmt.close(); }catch(SQLException e){ LogHelper.generalError(e); }
  	  }
  	}
  }

  /**
   * Writes one element per in-out, out or return parameter, named from the parameter name. The
   * statement is wrapped in CallableStatementResultSetAdapter so the ValueReader can read
   * parameters through the ResultSet interface, and count numbers only these output-bearing
   * parameters. One ColValueImpl is reused and reset after each element, so no value or encoding
   * carries into the next.
   */
  private void flushOutputParameters(CallableStatement cstmt, 
									 ValueReader vreader,
									 List<ParameterMetaData> params,
									 ContentHandler chandler,
									 String dateformat) throws SQLException, SAXException{

	  ColValue colv = new ColValueImpl();
	  ResultSet rs=new CallableStatementResultSetAdapter(cstmt);
	  Iterator<ParameterMetaData> it = params.iterator();
	  ParameterMetaData pmeta;
	  int count = 1;
	  while(it.hasNext()){
		pmeta = it.next();
		if(!pmeta.isInOut() && !pmeta.isOut() && !pmeta.isReturn())
		  continue;
		vreader.readValue(colv, rs, count++, pmeta.getTypeName(), pmeta.getTypeCode(), dateformat);
		colv.flushtoHandler(chandler, getValidTag(pmeta.getName()), new AttributesImpl());
		colv.prepareforReuse();
	  }
  }

  private String getValidTag(String s){
    // A parameter with no name gets the tag "_unknown_".
    if(s == null) return "_unknown_";
    // Each distinct name goes through TagValidator only once per executor.
    if(validtagcache.get(s) != null) return validtagcache.get(s);
    String tmp = TagValidator.getValidTag(s);
    validtagcache.put(s, tmp);
    return tmp;
  }
}
