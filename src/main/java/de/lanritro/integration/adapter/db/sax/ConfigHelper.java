/*
 * Static helpers that turn configuration strings into values and apply paging settings to a result
 * set.
 */
package de.lanritro.integration.adapter.db.sax;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConfigHelper{

	public static boolean parseBoolean(String s){
		// Only "true", in any case, gives true; null and any other text give false.
		if(s == null) return false;
		return Boolean.valueOf(s).booleanValue();
	}

	public static int parseInt(String s){
		if(s == null) return -1;
		// Null or blank text means unset and gives -1; other non-numeric text throws
		// NumberFormatException.
		if(s.trim().length() < 1) return -1;
		return Integer.parseInt(s);
	}

    public static void setResultSetParameters(ResultSet rs, int fetchsize, int beginwith) throws SQLException{
      if(fetchsize>0) rs.setFetchSize(fetchsize);
      // Non-positive values leave the driver defaults in place; absolute moves the cursor to
      // 1-based row beginwith, so 5 places it on the fifth row.
      if(beginwith>0) rs.absolute(beginwith);
    }
}
