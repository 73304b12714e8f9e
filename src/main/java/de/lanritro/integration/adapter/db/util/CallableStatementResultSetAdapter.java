/*
 * Lets code written for a ResultSet read a CallableStatement's parameters. The index-based
 * getString, getBytes, getBigDecimal and getDate fetch getObject and convert by its runtime type,
 * and the two index-based stream getters build on them; the other getters, isClosed, wasNull and
 * the wrapper methods forward unchanged. Every cursor, update, metadata, warning and close member
 * throws SQLFeatureNotSupportedException with its own name as message. The statement is the only
 * state, so every read asks it anew and reflects the parameters as they stand at that call.
 */
package de.lanritro.integration.adapter.db.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Shows the parameters of an executed CallableStatement as the current row of a ResultSet, so that
 * a ValueReader can read the OUT parameters as it reads columns: column i is parameter i of the
 * statement. The other getters the statement has are passed on to it.
 * There is only this one row: moving, updating and the other members are not supported.
 */
public class CallableStatementResultSetAdapter implements ResultSet
{
	/**
	 * Set once in the constructor and never reassigned; not checked for null, so a null statement
	 * fails on the first forwarded call with NullPointerException.
	 */
	private CallableStatement cs;

	/**
	 * Neither executes nor registers anything; the statement is used as given.
	 */
	public CallableStatementResultSetAdapter(CallableStatement cs)
	{
		this.cs = cs;
	}

	/**
	 * As a ResultSet does, and unlike drivers that allow only the getter of the registered type,
	 * the getters the value readers call convert the parameter's value.
	 */
	public String getString(int columnIndex) throws SQLException
	{
		// Read as Object so the branches below can choose by the value's runtime type instead of
		// relying on the driver's own getString.
		Object o = cs.getObject(columnIndex);
		// Raw bytes are decoded with the platform default charset, as new String(byte[]) does.
		if (o instanceof byte[])
			return new String((byte[]) o);
		// Clob positions are 1-based, so this reads the whole value; its long length is narrowed
		// to int for getSubString.
		if (o instanceof Clob)
			return ((Clob) o).getSubString(1, (int) ((Clob) o).length());
		// SQL NULL stays null; any other value gives its toString, e.g. Integer 42 gives "42" and
		// BigDecimal 1.50 gives "1.50".
		return o == null ? null : o.toString();
	}

	/**
	 * Binary counterpart of getString, with the same null handling and the same choice by runtime
	 * type.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		Object o = cs.getObject(columnIndex);
		// A byte array is returned exactly as getObject gave it.
		if (o instanceof byte[])
			return (byte[]) o;
		// Reads the whole Blob from 1-based position 1, its long length narrowed to int.
		if (o instanceof Blob)
			return ((Blob) o).getBytes(1, (int) ((Blob) o).length());
		// Other values become the default-charset bytes of their toString, e.g. Integer 7 gives
		// the bytes of "7".
		return o == null ? null : o.toString().getBytes();
	}

	/**
	 * Converts so that any numeric or numeric-text parameter can be read as BigDecimal, whatever
	 * type was registered.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		Object o = cs.getObject(columnIndex);
		// A BigDecimal passes through with its scale unchanged.
		if (o instanceof BigDecimal)
			return (BigDecimal) o;
		// Others are parsed from their text: Integer 5 gives 5, Double 0.1 gives 0.1 via its
		// toString; text that is no number throws NumberFormatException, not SQLException.
		return o == null ? null : new BigDecimal(o.toString());
	}

	/**
	 * Accepts any java.util.Date subclass or date text and always returns a java.sql.Date or null.
	 */
	public Date getDate(int columnIndex) throws SQLException
	{
		Object o = cs.getObject(columnIndex);
		// Covers Timestamp and java.sql.Date too, as both extend java.util.Date; the millisecond
		// value is copied as is, time of day included.
		if (o instanceof java.util.Date)
			return new Date(((java.util.Date) o).getTime());
		// Other non-null values are parsed from their text by Date.valueOf, which throws
		// IllegalArgumentException, not SQLException, for text outside the yyyy-[m]m-[d]d form.
		return o == null ? null : Date.valueOf(o.toString());
	}

	/**
	 * Built on the converting getString, so byte, Clob and other parameters can be streamed as
	 * text, and SQL NULL gives a null reader.
	 */
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		String s = getString(columnIndex);
		return s == null ? null : new StringReader(s);
	}

	/**
	 * Built on the converting getBytes, so a Blob or a text value can be read as a stream, and SQL
	 * NULL gives null.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		byte[] b = getBytes(columnIndex);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	/**
	 * From here to wasNull each member passes its arguments straight to the statement, so these
	 * keep the driver's own type rules rather than the conversions above.
	 */
	public Array getArray(String columnLabel) throws SQLException { return cs.getArray(columnLabel); }
	public Array getArray(int columnIndex) throws SQLException { return cs.getArray(columnIndex); }
	/**
	 * The label form forwards unconverted, unlike getBigDecimal by index above.
	 */
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return cs.getBigDecimal(columnLabel); }
	/**
	 * Forwards the index form with scale, while the label form with scale throws further down.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int arg1) throws SQLException { return cs.getBigDecimal(columnIndex, arg1); }
	public Blob getBlob(String columnLabel) throws SQLException { return cs.getBlob(columnLabel); }
	public Blob getBlob(int columnIndex) throws SQLException { return cs.getBlob(columnIndex); }
	public boolean getBoolean(String columnLabel) throws SQLException { return cs.getBoolean(columnLabel); }
	public boolean getBoolean(int columnIndex) throws SQLException { return cs.getBoolean(columnIndex); }
	public byte getByte(String columnLabel) throws SQLException { return cs.getByte(columnLabel); }
	public byte getByte(int columnIndex) throws SQLException { return cs.getByte(columnIndex); }
	/**
	 * The label form of getBytes forwards unconverted, so a Blob parameter read by label follows
	 * the driver, not the branches above.
	 */
	public byte[] getBytes(String columnLabel) throws SQLException { return cs.getBytes(columnLabel); }
	/**
	 * Forwards unconverted; only the index form builds on getString.
	 */
	public Reader getCharacterStream(String columnLabel) throws SQLException { return cs.getCharacterStream(columnLabel); }
	public Clob getClob(String columnLabel) throws SQLException { return cs.getClob(columnLabel); }
	public Clob getClob(int columnIndex) throws SQLException { return cs.getClob(columnIndex); }
	/**
	 * The label forms of getDate forward unconverted, as does the index form taking a Calendar;
	 * only getDate(int) converts.
	 */
	public Date getDate(String columnLabel) throws SQLException { return cs.getDate(columnLabel); }
	public Date getDate(String columnLabel, Calendar arg1) throws SQLException { return cs.getDate(columnLabel, arg1); }
	public Date getDate(int columnIndex, Calendar arg1) throws SQLException { return cs.getDate(columnIndex, arg1); }
	public double getDouble(String columnLabel) throws SQLException { return cs.getDouble(columnLabel); }
	public double getDouble(int columnIndex) throws SQLException { return cs.getDouble(columnIndex); }
	public float getFloat(String columnLabel) throws SQLException { return cs.getFloat(columnLabel); }
	public float getFloat(int columnIndex) throws SQLException { return cs.getFloat(columnIndex); }
	public int getInt(String columnLabel) throws SQLException { return cs.getInt(columnLabel); }
	public int getInt(int columnIndex) throws SQLException { return cs.getInt(columnIndex); }
	public long getLong(String columnLabel) throws SQLException { return cs.getLong(columnLabel); }
	public long getLong(int columnIndex) throws SQLException { return cs.getLong(columnIndex); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { return cs.getNCharacterStream(columnLabel); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { return cs.getNCharacterStream(columnIndex); }
	public NClob getNClob(String columnLabel) throws SQLException { return cs.getNClob(columnLabel); }
	public NClob getNClob(int columnIndex) throws SQLException { return cs.getNClob(columnIndex); }
	public String getNString(String columnLabel) throws SQLException { return cs.getNString(columnLabel); }
	public String getNString(int columnIndex) throws SQLException { return cs.getNString(columnIndex); }
	/**
	 * getObject forwards in every form; by index it returns the same raw value the converting
	 * getters start from.
	 */
	public Object getObject(String columnLabel) throws SQLException { return cs.getObject(columnLabel); }
	public <T> T getObject(String columnLabel, Class<T> arg1) throws SQLException { return cs.getObject(columnLabel, arg1); }
	public Object getObject(String columnLabel, Map<String, Class<?>> arg1) throws SQLException { return cs.getObject(columnLabel, arg1); }
	public Object getObject(int columnIndex) throws SQLException { return cs.getObject(columnIndex); }
	public <T> T getObject(int columnIndex, Class<T> arg1) throws SQLException { return cs.getObject(columnIndex, arg1); }
	public Object getObject(int columnIndex, Map<String, Class<?>> arg1) throws SQLException { return cs.getObject(columnIndex, arg1); }
	public Ref getRef(String columnLabel) throws SQLException { return cs.getRef(columnLabel); }
	public Ref getRef(int columnIndex) throws SQLException { return cs.getRef(columnIndex); }
	public RowId getRowId(String columnLabel) throws SQLException { return cs.getRowId(columnLabel); }
	public RowId getRowId(int columnIndex) throws SQLException { return cs.getRowId(columnIndex); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { return cs.getSQLXML(columnLabel); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { return cs.getSQLXML(columnIndex); }
	public short getShort(String columnLabel) throws SQLException { return cs.getShort(columnLabel); }
	public short getShort(int columnIndex) throws SQLException { return cs.getShort(columnIndex); }
	/**
	 * Forwards unconverted, unlike getString by index, which handles byte arrays and Clobs itself.
	 */
	public String getString(String columnLabel) throws SQLException { return cs.getString(columnLabel); }
	public Time getTime(String columnLabel) throws SQLException { return cs.getTime(columnLabel); }
	public Time getTime(String columnLabel, Calendar arg1) throws SQLException { return cs.getTime(columnLabel, arg1); }
	public Time getTime(int columnIndex) throws SQLException { return cs.getTime(columnIndex); }
	public Time getTime(int columnIndex, Calendar arg1) throws SQLException { return cs.getTime(columnIndex, arg1); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return cs.getTimestamp(columnLabel); }
	public Timestamp getTimestamp(String columnLabel, Calendar arg1) throws SQLException { return cs.getTimestamp(columnLabel, arg1); }
	public Timestamp getTimestamp(int columnIndex) throws SQLException { return cs.getTimestamp(columnIndex); }
	public Timestamp getTimestamp(int columnIndex, Calendar arg1) throws SQLException { return cs.getTimestamp(columnIndex, arg1); }
	public URL getURL(String columnLabel) throws SQLException { return cs.getURL(columnLabel); }
	public URL getURL(int columnIndex) throws SQLException { return cs.getURL(columnIndex); }
	/**
	 * Reports the statement's state; close below throws instead of forwarding, so nothing done
	 * through the adapter changes it.
	 */
	public boolean isClosed() throws SQLException { return cs.isClosed(); }
	/**
	 * isWrapperFor and unwrap answer for the statement and what it wraps, not for this adapter.
	 */
	public boolean isWrapperFor(Class<?> arg0) throws SQLException { return cs.isWrapperFor(arg0); }
	public <T> T unwrap(Class<T> arg0) throws SQLException { return cs.unwrap(arg0); }
	/**
	 * Refers to the last parameter the statement read; the converting getters read through
	 * getObject, so after one of them it reports on that read.
	 */
	public boolean wasNull() throws SQLException { return cs.wasNull(); }

	/**
	 * From here on every member throws SQLFeatureNotSupportedException; the one row is always
	 * current, so there is no cursor to move.
	 */
	public boolean absolute(int arg0) throws SQLException { throw new SQLFeatureNotSupportedException("absolute"); }
	public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException("afterLast"); }
	public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("beforeFirst"); }
	public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("cancelRowUpdates"); }
	/**
	 * Warnings are neither cleared nor read here; they stay on the statement.
	 */
	public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("clearWarnings"); }
	/**
	 * Throws instead of closing, so closing the adapter, e.g. in a finally block, raises this
	 * exception and leaves the statement open; the statement is closed through its own reference.
	 */
	public void close() throws SQLException { throw new SQLFeatureNotSupportedException("close"); }
	public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException("deleteRow"); }
	/**
	 * With findColumn throwing, labels are resolved only inside the forwarded label getters.
	 */
	public int findColumn(String arg0) throws SQLException { throw new SQLFeatureNotSupportedException("findColumn"); }
	public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException("first"); }
	/**
	 * Not converted, unlike getBinaryStream and getCharacterStream by index.
	 */
	public InputStream getAsciiStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
	public InputStream getAsciiStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
	/**
	 * Throws, while the index form with scale above forwards.
	 */
	public BigDecimal getBigDecimal(String columnLabel, int arg1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	/**
	 * Throws, while getBinaryStream by index converts via getBytes.
	 */
	public InputStream getBinaryStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
	public int getConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException("getConcurrency"); }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("getCursorName"); }
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchDirection"); }
	public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchSize"); }
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getHoldability"); }
	/**
	 * No metadata is offered, so a reader can not learn the column count or types from the adapter
	 * and goes by parameter position.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getMetaData"); }
	public int getRow() throws SQLException { throw new SQLFeatureNotSupportedException("getRow"); }
	/**
	 * The statement is not handed back through the adapter.
	 */
	public Statement getStatement() throws SQLException { throw new SQLFeatureNotSupportedException("getStatement"); }
	public int getType() throws SQLException { throw new SQLFeatureNotSupportedException("getType"); }
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
	public SQLWarning getWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("getWarnings"); }
	/**
	 * There is no insert row, so insertRow and moveToInsertRow both throw.
	 */
	public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException("insertRow"); }
	/**
	 * Position queries throw rather than answering for the single row, so callers can not test
	 * where the cursor stands.
	 */
	public boolean isAfterLast() throws SQLException { throw new SQLFeatureNotSupportedException("isAfterLast"); }
	public boolean isBeforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("isBeforeFirst"); }
	public boolean isFirst() throws SQLException { throw new SQLFeatureNotSupportedException("isFirst"); }
	public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException("isLast"); }
	public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException("last"); }
	public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToCurrentRow"); }
	public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToInsertRow"); }
	/**
	 * Throws rather than returning true or false, so a loop that calls next before reading fails
	 * at once; the row is read without any next call.
	 */
	public boolean next() throws SQLException { throw new SQLFeatureNotSupportedException("next"); }
	public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException("previous"); }
	/**
	 * Throws, although no refresh is needed: each getter asks the statement anew.
	 */
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException("refreshRow"); }
	public boolean relative(int arg0) throws SQLException { throw new SQLFeatureNotSupportedException("relative"); }
	/**
	 * These throw rather than report false.
	 */
	public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException("rowDeleted"); }
	public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException("rowInserted"); }
	public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException("rowUpdated"); }
	/**
	 * Fetch settings have no meaning for a single row held by the statement, so setting them
	 * throws as reading them does.
	 */
	public void setFetchDirection(int arg0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
	public void setFetchSize(int arg0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchSize"); }
	/**
	 * All update members throw; values only flow from the statement to the reader, never back into
	 * a parameter.
	 */
	public void updateArray(String columnLabel, Array arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	public void updateArray(int columnIndex, Array arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	/**
	 * Every length form, none, int and long, throws alike.
	 */
	public void updateAsciiStream(String columnLabel, InputStream arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(String columnLabel, InputStream arg1, int arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(String columnLabel, InputStream arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int columnIndex, InputStream arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int columnIndex, InputStream arg1, int arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int columnIndex, InputStream arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBigDecimal(String columnLabel, BigDecimal arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateBigDecimal(int columnIndex, BigDecimal arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateBinaryStream(String columnLabel, InputStream arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(String columnLabel, InputStream arg1, int arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(String columnLabel, InputStream arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int columnIndex, InputStream arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int columnIndex, InputStream arg1, int arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int columnIndex, InputStream arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBlob(String columnLabel, Blob arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String columnLabel, InputStream arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String columnLabel, InputStream arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int columnIndex, Blob arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int columnIndex, InputStream arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int columnIndex, InputStream arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBoolean(String columnLabel, boolean arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateBoolean(int columnIndex, boolean arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateByte(String columnLabel, byte arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateByte(int columnIndex, byte arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	/**
	 * IN parameters are set on the statement itself, not through this adapter.
	 */
	public void updateBytes(String columnLabel, byte[] arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateBytes(int columnIndex, byte[] arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateCharacterStream(String columnLabel, Reader arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(String columnLabel, Reader arg1, int arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(String columnLabel, Reader arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int columnIndex, Reader arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int columnIndex, Reader arg1, int arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int columnIndex, Reader arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateClob(String columnLabel, Clob arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String columnLabel, Reader arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String columnLabel, Reader arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int columnIndex, Clob arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int columnIndex, Reader arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int columnIndex, Reader arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	/**
	 * Like the other update members, throws whatever the column or value.
	 */
	public void updateDate(String columnLabel, Date arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateDate(int columnIndex, Date arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateDouble(String columnLabel, double arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateDouble(int columnIndex, double arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateFloat(String columnLabel, float arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateFloat(int columnIndex, float arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateInt(String columnLabel, int arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateInt(int columnIndex, int arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateLong(String columnLabel, long arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateLong(int columnIndex, long arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateNCharacterStream(String columnLabel, Reader arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(String columnLabel, Reader arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(int columnIndex, Reader arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(int columnIndex, Reader arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNClob(String columnLabel, NClob arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String columnLabel, Reader arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String columnLabel, Reader arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int columnIndex, NClob arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int columnIndex, Reader arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int columnIndex, Reader arg1, long arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNString(String columnLabel, String arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNString(int columnIndex, String arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	/**
	 * Marking a parameter as SQL NULL is not possible here either.
	 */
	public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	/**
	 * Every updateObject form throws, with or without the scale argument.
	 */
	public void updateObject(String columnLabel, Object arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(String columnLabel, Object arg1, int arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int columnIndex, Object arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int columnIndex, Object arg1, int arg2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateRef(String columnLabel, Ref arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateRef(int columnIndex, Ref arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	/**
	 * With no pending updates possible, updateRow throws just as cancelRowUpdates does.
	 */
	public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException("updateRow"); }
	public void updateRowId(String columnLabel, RowId arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateRowId(int columnIndex, RowId arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateSQLXML(String columnLabel, SQLXML arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateSQLXML(int columnIndex, SQLXML arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateShort(String columnLabel, short arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateShort(int columnIndex, short arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateString(String columnLabel, String arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateString(int columnIndex, String arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateTime(String columnLabel, Time arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTime(int columnIndex, Time arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTimestamp(String columnLabel, Timestamp arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
	/**
	 * Like every update member, throws before its arguments are looked at, so even a null
	 * timestamp gives SQLFeatureNotSupportedException rather than NullPointerException.
	 */
	public void updateTimestamp(int columnIndex, Timestamp arg1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
}
