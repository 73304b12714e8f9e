/*
 * Binds field values to PreparedStatement parameters for PostgreSQL, choosing the JDBC setter from
 * the column's java.sql.Types code. setParameter is the entry point: it binds SQL NULL for fields
 * flagged null and otherwise hands off to addParam. addParam decodes encoded values, converts
 * booleans, numbers, binaries and dates, and falls back to setObject. Blank numeric text, and
 * dates for which DateHelper returns null, become SQL NULLs typed with the column type rather than
 * errors. Parsing for DATE, TIME and TIMESTAMP is delegated to one DateHelper, built once from the
 * configuration's DateFormats value.
 */
package de.lanritro.integration.adapter.db.plugins.postgresql;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.plugins.api.Field;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;
import de.lanritro.integration.adapter.db.util.CSListtoList;
import de.lanritro.integration.adapter.db.util.DateHelper;
import de.lanritro.integration.adapter.db.util.XQLUnsupportedDateFormatException;
import de.lanritro.integration.logging.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class PostgreSQLParameterSetter implements StatementParameterSetter{

    /**
     * Built once per setter and shared by all DATE, TIME and TIMESTAMP conversions.
     */
    private DateHelper datehelper;    
    
	public PostgreSQLParameterSetter(Configuration conf){
		super();
    	// DateFormats is read only here, so later changes to the configuration do not reach an
    	// existing setter.
    	datehelper = new DateHelper(CSListtoList.parsetoList(conf.getValue("DateFormats"))); //get DateFormats
	}

	public void setParameter(PreparedStatement stmt, 
			                 int paramid, 
			                 Field f) throws SQLException, XQLException {
	        
            try{
                if (f==null || f.isNull()){
                    // A field flagged null is bound as SQL NULL, typed with the column's type code
                    // so the driver knows the parameter type.
                    stmt.setNull(paramid,f.getColumn().getTypeCode());
                }
                else{
                    addParam(stmt,f.getColumn().getTypeCode(),paramid,f);
                    return;
                }
            }
            catch (IllegalArgumentException e){
                // Conversion failures are logged and not rethrown; for example, a
                // NumberFormatException from new Float("abc") is caught here because it is a
                // subclass of IllegalArgumentException.
                LogHelper.generalError(e);
            }
            catch (SQLException e){
                // Driver errors while binding are likewise logged and not rethrown.
                LogHelper.generalError(e);
            }
	}
	
	/**
	 * colid is the 1-based JDBC parameter index. For an encoded field, val is replaced by the
	 * decoded bytes read as a string in the platform default charset.
	 */
	private void addParam(PreparedStatement pstmt, int typeCode, int colid, Field f) throws SQLException, XQLUnsupportedDateFormatException{
        String val = f.getValue();
        if(f.isEncoded()) {
            val = new String(f.getDecodedValue());
        }
        switch(typeCode){
		  case Types.BOOLEAN:
            case Types.BIT:
                // The text is trimmed and compared case-insensitively: " TRUE " and "1" give true,
                // while "yes", "0", blank text or null give false, so this branch never binds
                // NULL.
                pstmt.setBoolean(colid,(val!=null && (val.trim().equalsIgnoreCase("true") || val.trim().equalsIgnoreCase("1"))));
            	break;
			case Types.REAL:
				if (isConvertabletoNumber(val)){
					Float floatVal = new Float(val);
					pstmt.setFloat(colid,floatVal.floatValue());
				}
				else{
					pstmt.setNull(colid,Types.REAL);
				}
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				// Columns whose type name is money are bound as their text, e.g. "12.50", leaving
				// conversion to the server; other FLOAT and DOUBLE columns are parsed to a double.
				if(val != null && val.trim().length() > 0 && 
				   f.getColumn().getTypeName() != null &&
				   f.getColumn().getTypeName().trim().equalsIgnoreCase("money")){
					pstmt.setString(colid,val);
				}
				else{
					if (isConvertabletoNumber(val)){
						Double doubleVal = new Double(val);
						pstmt.setDouble(colid,doubleVal.doubleValue());
					}
					else{
						pstmt.setNull(colid,Types.FLOAT);
					}
				}
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				if (isConvertabletoNumber(val)){
					BigDecimal bd;
					bd = new BigDecimal(val);
					pstmt.setBigDecimal(colid,bd);
				}
				else{
					pstmt.setNull(colid,Types.NUMERIC);
				}
				break;
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARBINARY:
				// Binary columns always take the decoded bytes, whether or not the field is
				// flagged encoded.
				pstmt.setBytes(colid, f.getDecodedValue());
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			   	pstmt.setString(colid,val);
				break;
			case Types.DATE:
				Date d;
				// When DateHelper returns null, SQL NULL is bound; the TIME and TIMESTAMP cases
				// below follow the same pattern.
				d=datehelper.getDate(val);
				if (d!=null){
					java.sql.Date sd = new java.sql.Date(d.getTime());
                    sd.setTime(d.getTime());
					pstmt.setDate(colid, sd);
				}
				else{
					pstmt.setNull(colid,Types.DATE);	
				}				
				break;

		    case Types.TIME:
				Time sd;
				d=datehelper.getDate(val);
				if (d!=null){
					// The Time is built from the full millisecond value of the parsed date, date
					// part included.
					sd = new Time(d.getTime());
					pstmt.setTime(colid, sd);
				}
				else{
					pstmt.setNull(colid,Types.TIME);	
				}				
				break;
			case Types.TIMESTAMP:
				Timestamp sd2;
				d=datehelper.getDate(val);
				if (d!=null){
					sd2 = new Timestamp(d.getTime());
					pstmt.setTimestamp(colid, sd2);
				}
				else{
					pstmt.setNull(colid,Types.TIMESTAMP);	
				}				
				break;

			case Types.BLOB:
                // Encoded BLOB content is bound as its decoded bytes; plain content is bound as
                // the string's bytes in the platform default charset.
                if(f.isEncoded()) {
                    pstmt.setBytes(colid, f.getDecodedValue());
                    break;
                }
                try {
                	 // the BLOB is passed as a byte array
                	 InputStream is = new ByteArrayInputStream(f.getValue().getBytes());
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     int l = 0;
                     byte [] buff = new byte[4096];
                     while((l = is.read(buff)) != -1) baos.write(buff,0,l);
                     is.close(); baos.close();
                     pstmt.setBytes(colid, baos.toByteArray());
                } catch(IOException ioex) {
                    // The IOException is wrapped in an SQLException, which setParameter then logs.
                    throw new SQLException("DefaultParameterSetter: IOException ["+ioex.getMessage()+"].");
                }
				break;
              default:
				// Any other type code passes the string to setObject and leaves conversion to the
				// driver.
				pstmt.setObject(colid, val);
		}
	}


	/**
	 * Only checks for non-blank text: "abc" passes and then fails in the numeric constructor,
	 * while "" or "  " makes the caller bind NULL.
	 */
	private boolean isConvertabletoNumber(String s){
	  if (s!=null && s.trim().length()>0)
		return true;
	  else
		return false;
	}
}
