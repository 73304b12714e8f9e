/*
 * Copies one column of the current ResultSet row into a ColValue, choosing how to read it from the
 * JDBC type code. readValue sends each type to a protected handler. Character, CLOB and unlisted
 * types end as strings; binary and BLOB columns end as bytes. Numbers become plain decimal
 * strings, and date/time columns are formatted with a SimpleDateFormat pattern. Handlers that
 * drain a stream copy it in fixed-size chunks and rethrow IOException as SQLException, and each
 * handler stores an empty string for SQL NULL.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.plugins.api.ColValue;
import de.lanritro.integration.adapter.db.plugins.api.ValueReader;
import de.lanritro.integration.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DefaultValueReader implements ValueReader{
	
	/**
	 * Chunk size for stream copies: counted in chars for readers and in bytes for input streams.
	 */
	private static final int BUFF_SIZE = 4096;
	
	public DefaultValueReader(Configuration config){	
	}

    /**
     * Any type code not listed below falls to handleDefault, which reads the column with
     * getString.
     */
    public void readValue(ColValue colv, ResultSet rs, int colid, String clsName, int jdbctype, String dateFormat) 
            throws SQLException{
    	
        switch (jdbctype) {
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        	// A date/time column is formatted only when a non-empty pattern is given; otherwise
        	// handleNums runs, and if getBigDecimal throws for such a column, its catch stores
        	// getString's text instead.
        	if(dateFormat != null && dateFormat.length()>0){
        		handleDate(colv, rs, colid, dateFormat);
        	}else{
        		handleNums(colv, rs, colid);
        	}
        	break;
        case Types.CLOB:
        	handleClob(colv, rs, colid);
            break;
        case Types.BLOB:
        	handleBlob(colv, rs, colid);
            break;
        case Types.VARCHAR:
        case Types.CHAR:
            handleChar(colv,rs,colid);
            break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            handleBin(colv, rs, colid);
            break;
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.SMALLINT:
        case Types.BIGINT:
        case Types.TINYINT:
        	handleNums(colv, rs, colid);
            break;
        default:
            handleDefault(colv, rs, colid);
        }
    }

	protected void handleChar(ColValue colv, ResultSet rs, int colid) throws SQLException{
		
		try{
			char[] buff = new char[BUFF_SIZE];
			Reader r = null;
			try{
				// A character stream lets long text be read in chunks; if the driver refuses it
				// with SQLException, the catch reads raw bytes and decodes them with the platform
				// default charset.
				r = rs.getCharacterStream(colid);
			}catch(SQLException sqlex){
				//if it was not possible to get a stream -> string
				String s = null;
				byte[] b = rs.getBytes(colid);
				if (b != null){
					s = new String(b);
				}
				colv.setString(s == null ? "" : s);
				return;
			}
			// A null Reader means SQL NULL, stored as an empty string.
			if (r == null) {
				colv.setString("");
				return;
			}
			StringWriter sw = new StringWriter();
			int l;
			// read returns -1 at end of stream, and only the l chars actually read are appended; a
			// 5000-char value arrives as 4096 and then 904.
			while ((l = r.read(buff)) != -1) {
				sw.write(buff, 0, l);
			}
			colv.setString(sw.toString());
			return;
		}catch(IOException ex){
			// Wrapping keeps the method's contract of throwing only SQLException.
			throw new SQLException("iXlink: Stream error (java.io.IOException ["
					+ ex.getMessage() + "])");
		}
	}

    protected void handleBin(ColValue colv, ResultSet rs, int colid)  throws SQLException{
        // For SQL NULL the stream is null; that check sits inside the try so the finally block
        // still runs.
        InputStream is = rs.getBinaryStream(colid);
        
        try {
			if (is == null) {
				colv.setString("");
				return;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buff = new byte[BUFF_SIZE];
			int l = 0;
			while ((l = is.read(buff)) != -1) {
				os.write(buff, 0, l);
			}
			// A non-null value is stored as bytes, while the NULL branch stores a string.
			colv.setBytes(os.toByteArray());
		} catch (IOException ex) {
			throw new SQLException("iXlink: Stream error (java.io.IOException ["
					+ ex.getMessage() + "])");
		} finally {
			// A failed close is only logged, so it neither replaces the stored value nor hides an
			// exception already thrown.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogHelper.generalError(e);
			}
		}
    }
    
    protected void handleBlob(ColValue colv, ResultSet rs, int colid) throws SQLException{
        Blob blob = rs.getBlob(colid);
        try{
			if (blob != null) {
				// The inner finally closes the stream even when a read fails; the outer catch
				// turns the IOException into SQLException.
				InputStream is = blob.getBinaryStream();
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buff = new byte[BUFF_SIZE];
					int l = 0;
					while ((l = is.read(buff)) != -1) {
						baos.write(buff, 0, l);
					}
					colv.setBytes(baos.toByteArray());
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						LogHelper.generalError(e);
					}
				}
			}else{
				colv.setString("");
			}
        }catch(IOException ioex){
        	throw new SQLException("iXlink: Stream error (java.io.IOException ["
    				+ ioex.getMessage() + "])");
        }
    }
    
    protected void handleClob(ColValue colv, ResultSet rs, int colid) throws SQLException{
        Clob clob = rs.getClob(colid);
        try{
			if (clob != null) {
				// Same pattern as handleBlob, but reads chars into a String.
				Reader reader = clob.getCharacterStream();
				try {
					StringWriter wr = new StringWriter();
					char[] buff = new char[BUFF_SIZE];
					int l = 0;
					while ((l = reader.read(buff)) != -1) {
						wr.write(buff, 0, l);
					}
					colv.setString(wr.toString());
				} finally {
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {
						LogHelper.generalError(e);
					}
				}
			}else{
				colv.setString("");
			}
        }catch(IOException ioex){
        	throw new SQLException("iXlink: Stream error (java.io.IOException ["
    				+ ioex.getMessage() + "])");
        }
    }
    
    protected void handleDefault(ColValue colv, ResultSet rs, int colid) throws SQLException{
        String s = rs.getString(colid);
        colv.setString(s == null ? "" : s);
    }
    
    protected void handleNums(ColValue colv, ResultSet rs, int colid) throws SQLException{
    	try{
	    	// getBigDecimal keeps the stored scale; for SQL NULL it returns null, so value.scale()
	    	// throws NullPointerException and the catch stores an empty string.
	    	BigDecimal value = rs.getBigDecimal(colid);
	    	
			DecimalFormat formatter = new DecimalFormat();
			// Setting both the minimum and maximum fraction digits to the scale prints exactly the
			// stored digits, so 12.50 with scale 2 gives "12.50" rather than "12.5".
			formatter.setMinimumFractionDigits(value.scale());
			formatter.setMaximumFractionDigits(value.scale());
			// At least one integer digit gives "0.5" rather than ".5".
			formatter.setMinimumIntegerDigits(1);
			// US symbols force a dot as the decimal separator whatever the default locale is, and
			// with grouping off 1234567 prints as "1234567", not "1,234,567".
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
			formatter.setDecimalFormatSymbols(dfs);
			formatter.setGroupingUsed(false);
			String s = formatter.format(value);
			colv.setString(s == null ? "" : s);
    	}catch(Exception e){
            String s = rs.getString(colid);
            colv.setString(s == null ? "" : s);
    	}
    }
    
    protected void handleDate(ColValue colv, ResultSet rs, int colid, String dateFormat) throws SQLException{
    	// getTimestamp keeps both date and time parts for DATE, TIME and TIMESTAMP columns; the
    	// pattern is applied in the JVM's default time zone.
    	Date d = rs.getTimestamp(colid);
    	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
    	colv.setString(d == null ? "" : sdf.format(d));
    }
}
