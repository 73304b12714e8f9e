/*
 * Runs one SELECT statement and streams its rows as SAX events through ResultSet2XML. The result
 * tag comes from the constructor or, when null, from the table name QueryInterpreter finds in the
 * query. A scroll-insensitive statement is prepared only when fetchsize and beginwith are both
 * positive and the driver supports it, and only then are those values passed to ConfigHelper. Any
 * failure is logged and rethrown as SAXException. The result set and statement are closed here,
 * the connection is not.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.adapter.db.plugins.api.ValueReader;
import de.lanritro.integration.adapter.db.util.sqlparser.QueryInterpreter;
import de.lanritro.integration.logging.LogHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SelectStatementExecutor implements StatementExecutor
{
	 private static final Logger logger = Logger.getLogger(SelectStatementExecutor.class);

	private String  cmds;
	private String  resulttag;
    
	public SelectStatementExecutor(String resulttag,String cmds)
	{
		this.cmds = cmds;
		this.resulttag = resulttag;
		logger.debug("Resulttag: " + resulttag + " cmds: " + cmds);
	}
	

	public int execute(Connection conn,ContentHandler chandler,ValueReader vreader,int fetchsize,int beginwith,String dateformat,Attributes atts) throws SAXException
	{	
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try
		{
			// The derived tag is stored in the field, so later calls reuse it without parsing the
			// query again.
			if(resulttag == null)
				resulttag = new QueryInterpreter(cmds).getTableName(null);

			// For example, fetchsize 10 with beginwith 0 uses a plain forward-only statement, and
			// ResultSet2XML still stops after 10 rows.
			boolean supportsScrollable = fetchsize > 0 && beginwith > 0 && conn.getMetaData().supportsResultSetConcurrency(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

	        if(supportsScrollable)
			  pstmt = conn.prepareStatement(cmds,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			else
			  pstmt = conn.prepareStatement(cmds);

	        rs = pstmt.executeQuery();
			
			if(supportsScrollable)
	           ConfigHelper.setResultSetParameters(rs,fetchsize,beginwith);


	       int count = new ResultSet2XML().toXML(chandler,rs,vreader,resulttag,fetchsize,dateformat);  
		
                
		   return count;
		}
		catch(Exception e)
		{
			LogHelper.generalError(e);
			throw new SAXException(e);
		}
		finally
		{
			// Each close has its own try, so a failure closing the result set still lets the
			// statement close.
			try
			{
			   if(rs != null)
				 rs.close();
			}
			catch(Exception e)
			{
				LogHelper.generalError(e);				
			}
			
			try
			{
			  if(pstmt != null)
			    pstmt.close();
			}
			catch(Exception e)
			{
				LogHelper.generalError(e);				
			}
		}
	}

	public void flushValue(ContentHandler chandler, ValueReader vreader,
			ResultSet rs, ResultSetMetaData metadata,int i) throws SQLException, SAXException
	{		

	}
}
