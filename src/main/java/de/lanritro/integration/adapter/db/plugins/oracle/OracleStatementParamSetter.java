/*
 * Binds one Field into a prepared-statement slot according to the column's JDBC type code, turning
 * the field's text into a typed value. The constructor parses the configured date formats once
 * into a DateHelper, which every date binding then reuses. setParameter sends null fields to
 * setNull and all others to addParam, which decodes encoded values before switching on the type.
 */
package de.lanritro.integration.adapter.db.plugins.oracle;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.plugins.api.Field;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;
import de.lanritro.integration.adapter.db.util.CSListtoList;
import de.lanritro.integration.adapter.db.util.DateHelper;
import de.lanritro.integration.adapter.db.util.XQLUnsupportedDateFormatException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Sets the parameters into the executed prepared statement
 *
 *
 */
public class OracleStatementParamSetter implements StatementParameterSetter{

	private DateHelper datehelper;

	public OracleStatementParamSetter(Configuration conf){
		// The "DateFormats" value is a comma-separated list; the DATE, TIME and TIMESTAMP cases
		// can only parse values matching one of these formats.
		this.datehelper = new DateHelper(CSListtoList.parsetoList(conf.getValue("DateFormats")));
	}


	public void setParameter(PreparedStatement stmt, int paramid, Field f)
			throws SQLException, XQLException {

		try {

			if (f != null && !f.isNull()) {

				this.addParam(stmt, f.getColumn().getTypeCode(), paramid, f);

			} else {
				// Binds SQL NULL with the column's own type code when the field's isNull() is
				// true.
				stmt.setNull(paramid, f.getColumn().getTypeCode());
			}

		}catch(IllegalArgumentException ilex){
			// NumberFormatException is an IllegalArgumentException, so an unparsable number such
			// as "abc" in a NUMERIC column surfaces here as a SQLException that keeps only the
			// message.
			throw new SQLException(ilex.getMessage());
		}catch (SQLException ex){
			throw ex;
		}

	}

	 private  void addParam(PreparedStatement pstmt,
			int typeCode, int colid, Field f) throws SQLException, XQLUnsupportedDateFormatException{

		// expect the value is unencoded -
		// if the value is encoded, add it as decoded text to statement
		String val = f.getValue();
		if(f.isEncoded()){
			val =  new String(f.getDecodedValue());
		}


		switch(typeCode){

		case Types.CHAR:
				pstmt.setString(colid , fillupString(val, f.getColumn().getDisplay_size()));
				break;
		case Types.NUMERIC:
			if(this.isConvertabletoNumber(val)){
				// "3.5" is bound as a BigDecimal and "42" as a long; ".5" has its dot at index 0
				// and goes to Long.valueOf.
				if(val.indexOf(".") > 0){
					BigDecimal bd = new BigDecimal(val);
					pstmt.setBigDecimal(colid , bd);
				}else
					pstmt.setLong(colid , Long.valueOf(val));
			}
			else
				pstmt.setNull(colid, Types.NUMERIC);
			break;
		case Types.FLOAT:
			if(isConvertabletoNumber(val))
				pstmt.setFloat(colid, Float.valueOf(val));
			else
				pstmt.setNull(colid, Types.FLOAT);
			break;
		case Types.REAL:
			if(isConvertabletoNumber(val)){
				Float floatVal = new Float(val);
				pstmt.setFloat(colid, floatVal.floatValue());
			}
			else
				pstmt.setNull(colid, Types.REAL);
			break;
		case Types.DOUBLE:
			if(isConvertabletoNumber(val))
				pstmt.setDouble(colid, Double.valueOf(val));
			else
				pstmt.setNull(colid, Types.DOUBLE);
			break;
		case Types.VARCHAR:
				pstmt.setString(colid , val);
				break;
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
			// When no configured format matches, getDate returns null and the value is bound as
			// NULL with Types.DATE, whatever the column's date type.
			Date d = this.datehelper.getDate(val);
			if(d != null){
				Timestamp sd = new Timestamp(d.getTime());
			    pstmt.setTimestamp(colid,sd);
			}else
				pstmt.setNull(colid, Types.DATE);
			break;
		default:
			// Any other type code passes the string to setObject, so the driver does the
			// conversion.
			pstmt.setObject(colid, val);
			break;

		}
	}


	/**
	 * Right-pads to the CHAR display size: "ab" at width 5 becomes "ab   ". Width -1 means no
	 * padding, and longer strings are not shortened.
	 */
	private static String fillupString(String s, int width) {
		if(width == -1) return s; // fest laenge nicht notwendig
		StringBuffer buff = new StringBuffer(s);
		for (int i = buff.length(); i < width; i++)
			buff.append(' ');
		return (buff.toString());
	}




	private boolean isConvertabletoNumber(String s)
	{
		// Checks only that the text is not blank, so "  " binds NULL while "abc" passes and fails
		// later in parsing.
		if(s != null && s.trim().length() > 0) return true;
		else
			return false;
	}
}
