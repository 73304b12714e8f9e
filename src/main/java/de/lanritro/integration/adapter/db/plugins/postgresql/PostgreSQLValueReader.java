/*
 * Reads PostgreSQL result columns into ColValue objects, choosing a handler from the JDBC type
 * code. Binary, numeric, BLOB and CLOB columns use handlers inherited from DefaultValueReader.
 * Date and time columns are formatted with df when it is non-empty, and are otherwise read like
 * numbers. Character columns and unmatched types are read here as raw bytes, so the driver applies
 * no type conversion to them.
 */
package de.lanritro.integration.adapter.db.plugins.postgresql;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.plugins.api.ColValue;
import de.lanritro.integration.adapter.db.plugins.defaultadapter.DefaultValueReader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class PostgreSQLValueReader extends DefaultValueReader{
	
	public PostgreSQLValueReader(Configuration conf){
		super(conf);
	}
        
	public void readValue(ColValue colv, ResultSet rs, int colid, String typeName, int typeId, String df) throws SQLException{
		switch(typeId) {
	    case Types.VARBINARY:
	    case Types.BINARY:
	    case Types.LONGVARBINARY:
	      handleBin(colv,rs,colid);
	      return;
		case Types.CHAR:
   		case Types.VARCHAR:
		    handleChar(colv,rs,colid);
		    return;
	    case Types.TINYINT:
		case Types.SMALLINT:
	    case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			handleNums(colv,rs,colid);
			return;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
	      // A null or empty df means there is no date format to apply, so the value goes through
	      // handleNums instead.
	      if(df!=null && df.length()>0)
		    handleDate(colv,rs,colid,df);
		  else
			handleNums(colv,rs,colid);
		  return;
      	case Types.BLOB:
			handleBlob(colv,rs,colid);
			return;
      	case Types.CLOB:
			handleClob(colv,rs,colid);
			return;
		default:
                    		// Every type not listed above, including BOOLEAN, REAL and BIT, lands
                    		// here.
                    		handleDefault(colv,rs,colid);
		  	return;
	  }
	}

    /// handelt Datentyp CHAR und VARCHAR
    protected void handleChar(ColValue colv, ResultSet rs, int colid) throws SQLException{
        String s = null;
        // The bytes are decoded with the platform default charset. SQL NULL becomes "", so a null
        // column cannot be told apart from an empty string.
        byte [] b = rs.getBytes(colid);
        if(b != null) s = new String(b);
        colv.setString(s==null ? "" : s);
    }

    protected void handleDefault(ColValue colv, ResultSet rs, int colid) throws SQLException{
        byte [] b = rs.getBytes(colid);
        // SQL NULL is stored as an empty byte array rather than null.
        colv.setBytes(b != null ? b : new byte[0]);
    }
	
}
