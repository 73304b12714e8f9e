/*
 * Binds Field values to PreparedStatement parameters according to the column's JDBC type code. The
 * field's text, decoded first when it is encoded, is converted to the matching Java type. Blank
 * numeric text, or date text for which the DateHelper returns no date, becomes SQL NULL instead of
 * an error. Date, time and timestamp text goes through one DateHelper built from the configured
 * DateFormats list and reused for every call.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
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

public class DefaultParameterSetter implements StatementParameterSetter {

  private DateHelper datehelper;

  public DefaultParameterSetter(Configuration conf) {
    // DateFormats is read only once here, so later changes to the configuration do not reach this
    // setter.
    datehelper = new DateHelper(CSListtoList.parsetoList(conf.getValue("DateFormats")));
  }

  public void setParameter(PreparedStatement stmt, int paramid,
      de.lanritro.integration.adapter.db.plugins.api.Field f) throws SQLException, XQLException {
    
    // An IllegalArgumentException, which includes a NumberFormatException from bad numeric text,
    // is logged and rethrown as an SQLException, and an SQLException is logged and rethrown.
    try {

      
      // A missing field binds NULL with Types.NULL, while a field flagged as null binds NULL with
      // its column's type code.
      if (f == null) {
        stmt.setNull(paramid, Types.NULL);
      } else if (f.isNull()) {
        stmt.setNull(paramid, f.getColumn().getTypeCode());
      } else {
        addParam(stmt, f.getColumn().getTypeCode(), paramid, f);
      }
      
      
    } catch (IllegalArgumentException e) {
    	LogHelper.generalError(e);
    	throw new SQLException("DefaultParameterSetter: invalid value for parameter " + paramid + " [" + e.getMessage() + "].", e);
    } catch (SQLException e) {
    	LogHelper.generalError(e);
    	throw e;
    }
  }

  private void addParam(PreparedStatement pstmt, int typeCode, int colid,
      de.lanritro.integration.adapter.db.plugins.api.Field f)
    throws SQLException, XQLUnsupportedDateFormatException {

    String val = f.getValue();
    if (f.isEncoded()) {
      // Encoded values are decoded to bytes and turned back into text with the platform default
      // charset, so every branch below works on plain text.
      val = new String(f.getDecodedValue());
    } 
    
    
    
    switch (typeCode) {

      case Types.CHAR:
      case Types.VARCHAR:
        pstmt.setString(colid, val);
        break;
      case Types.DECIMAL:
      case Types.NUMERIC:
        // Null or blank text binds NULL. For example, "" or "  " gives NULL, while "12.50" binds
        // BigDecimal 12.50.
        if (isConvertabletoNumber(val)) {
          BigDecimal bd = new BigDecimal(val);
          pstmt.setBigDecimal(colid, bd);
        } else {
          pstmt.setNull(colid, Types.NUMERIC);
        }
        break;
      case Types.REAL:
        if (isConvertabletoNumber(val)) {
          Float floatVal = new Float(val);
          pstmt.setFloat(colid, floatVal.floatValue());
        } else {
          pstmt.setNull(colid, Types.REAL);
        }
        break;      
      case Types.FLOAT:
      case Types.DOUBLE:
        if (isConvertabletoNumber(val)) {
          Double doubleVal = new Double(val);
          pstmt.setDouble(colid, doubleVal.doubleValue());
        } else {
          // FLOAT and DOUBLE columns both bind their NULL with type code Types.FLOAT.
          pstmt.setNull(colid, Types.FLOAT);
        }
        break;   
      case Types.TIMESTAMP:
        // A null result from the DateHelper binds a NULL timestamp. An exception it throws is not
        // turned into NULL.
        Date d = datehelper.getDate(val);
        if (d != null) {
          Timestamp sd = new Timestamp(d.getTime());
          pstmt.setTimestamp(colid, sd);
        } else {
          pstmt.setNull(colid, Types.TIMESTAMP);
        }
        break;

      case Types.TIME:
        d = datehelper.getDate(val);
        if (d != null) {
          Time sd = new Time(d.getTime());
          pstmt.setTime(colid, sd);
        } else {
          pstmt.setNull(colid, Types.TIME);
        }
        break;

      case Types.DATE:
        d = datehelper.getDate(val);
        if (d != null) {
          java.sql.Date sd = new java.sql.Date(d.getTime());
          sd.setTime(d.getTime());
          pstmt.setDate(colid, sd);
        } else {
          pstmt.setNull(colid, Types.DATE);
        }
        break;
      case Types.BOOLEAN:
      case Types.BIT:
        // Only "true" or "1", trimmed and compared ignoring case, gives true. Anything else,
        // including null, "yes" or "0", binds false and never NULL.
        boolean value = false;

        if (val != null && (val.trim().equalsIgnoreCase("true") || val.trim().equalsIgnoreCase("1"))) {
          value = true;
        }

        pstmt.setBoolean(colid, value);
        break;
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.LONGVARBINARY:
        // Binary columns always take the decoded bytes, whether or not the field is flagged as
        // encoded.
        pstmt.setBytes(colid, f.getDecodedValue());
        break;
      case Types.BLOB:
        // Encoded BLOB text is decoded. Plain text is converted with the platform default charset
        // and copied in 4096-byte chunks into the bytes that are bound.
        if (f.isEncoded()) {
          pstmt.setBytes(colid, f.getDecodedValue());
        } else {
          try {
            InputStream is = new ByteArrayInputStream(f.getValue().getBytes());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int l = 0;
            byte[] buff = new byte[4096];
            while ((l = is.read(buff)) != -1) {
              baos.write(buff, 0, l);
            }

            is.close();
            baos.close();
            pstmt.setBytes(colid, baos.toByteArray());
          } catch (IOException ioex) {
            throw new SQLException("DefaultParameterSetter: IOException [" + ioex.getMessage() + "].");
          }
        }
        break;  
        
      default:
        // Other types, such as INTEGER, pass the text to setObject and leave the conversion to the
        // driver.
        pstmt.setObject(colid, val);   
    }
  }

  /**
   * Checks only that the text is not blank. Text such as "abc" passes this check, then makes the
   * number constructor throw NumberFormatException, which setParameter logs and rethrows.
   */
  private boolean isConvertabletoNumber(String s) {
	if (s != null && s.trim().length()>0) {
	  return true;
	}
	return  false;
  }

}
