/*
 * Streams the rows of a JDBC result set as SAX events. Each row becomes one element named after
 * the result tag, holding one child element per column. A ValueReader fills a single reused
 * ColValue for each column. Tag names pass through TagValidator and are cached per instance, and
 * the number of rows written is returned.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.adapter.db.plugins.api.ColValue;
import de.lanritro.integration.adapter.db.plugins.api.ValueReader;
import de.lanritro.integration.util.TagValidator;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ResultSet2XML
{
	/**
	 * Maps raw names to validated tag names, so each distinct column name is validated once per
	 * instance.
	 */
	private Map<String,String> validtagcache = new Hashtable<String,String>();

	public int toXML(ContentHandler chandler,ResultSet rs,ValueReader vreader,String resulttag,int fetchsize,String dateFormat) throws SQLException,SAXException
	{
		ResultSetMetaData rsmeta = rs.getMetaData();
		
		ColValue colv = new ColValueImpl();
		
		String TABLE = resulttag;
		// Trailing semicolons are stripped before validation, so "orders;;" becomes "orders".
		while(TABLE.endsWith(";"))
	       TABLE = TABLE.substring(0,TABLE.length() - 1);
		TABLE = getValidTag(TABLE);

		String rowtag;

		int affectedrows = 0;

	    // Parse the result set, sending appropriate SAX events
	    while (rs.next())
	    {
	    	AttributesImpl atts = new AttributesImpl();
			chandler.startElement("",TABLE,TABLE,atts);
			
	      for(int i = 0;i < rsmeta.getColumnCount();i ++)
	      {
	    	  rowtag = getValidTag(rsmeta.getColumnName(i + 1));
	    	  
	    	  vreader.readValue(colv, rs, i + 1, rsmeta.getColumnTypeName(i + 1),rsmeta.getColumnType(i + 1), dateFormat);
	    	  
	    	  AttributesImpl colatts = new AttributesImpl();

	
	          // When validation changed the column name, the original name is kept in a "source"
	          // attribute so SAXHelper.getDBObjectName can recover it.
	          if(!rowtag.equals(rsmeta.getColumnName(i + 1)))
	      	    	colatts.addAttribute("", "source", "source", "", rsmeta.getColumnName(i + 1));
						    		          
	          colv.flushtoHandler(chandler, rowtag,colatts);
	          // The same ColValue serves every column, so it has to be reset after each flush.
	          colv.prepareforReuse();
	      }

	      chandler.endElement("",TABLE,TABLE);
	      affectedrows ++;
	      // -1 means no limit. With fetchsize 2 and five rows, the method returns 2 after the
	      // second row. With 0 the count never equals it after incrementing, so all rows are read.
	      if(fetchsize != -1 && affectedrows == fetchsize)
	    	  return affectedrows;
	    }	    
	    
	    return affectedrows;
	}
	
	private String getValidTag(String s)
	{
		// Hashtable rejects null keys, so null names are answered here without caching.
		if(s == null)
			return "_unknown_";
		
		if(validtagcache.get(s) != null)
			return validtagcache.get(s);
		
		String tmp = TagValidator.getValidTag(s);
		validtagcache.put(s,tmp);
		return tmp;
	}
}
