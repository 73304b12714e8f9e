package de.lanritro.integration.adapter.db.plugins.oracle;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.SQLException;

/**
 * Writes LOB content by reflection on the driver's LOB object. That object must offer public
 * getBufferSize, getCharacterOutputStream and getBinaryOutputStream methods.
 */
public class LOBWriter {
	public static int BUFF_SIZE = 4096;


	/**
	 * Schreibt einen oracle.sql.CLOB in die Datenbank
	 *
	 * @param clob -
	 *            das gegebene Objekt aus der ResultSet
	 * @param val -
	 *            der zu schreibenden Wert
	 * @throws XQLException
	 */
	public static void writeClob(Object clob, String val)
			throws XQLException {
		StringReader sr = null;
		Writer w = null;

		try {
			// A null locator writes nothing and raises no error.
			if (clob != null) {
				w = getCharacterOutputStream(clob);
				// A null value writes an empty CLOB.
				sr = new StringReader(val != null ? val : "");

				// The chunk size is taken from the CLOB object itself.
				int size = getBufferSize(clob);
				char[] buffer = new char[size];

				int length = -1;

				while ((length = sr.read(buffer)) != -1) {
					w.write(buffer, 0, length);
				}

				if (w != null) {
					// Closing the writer flushes the last buffered characters into the LOB.
					w.close();
				}

				if (sr != null) {
					sr.close();
				}

			}
		} catch (Exception e) {
			// Any failure, including reflection errors, surfaces as XQLException.
			throw new XQLException(e);
		}
	}

	/**
	 * Schreibt ein oracle.sql.Blob in die Datenbank
	 *
	 * @param blob -
	 *            das gegebene Objekt aus der ResultSet
	 * @param val -
	 *            der zu schreibenden Wert
	 * @throws XQLException
	 */
	public static void writeBlob(Object blob, Object val)
			throws XQLException {
		InputStream sr = null;

		// Strings become bytes in the platform default charset. Values that are neither String nor
		// InputStream are rejected before the locator is touched.
		if (val instanceof String) {
			if (val == null) {
				val = "";
			}

			sr = new ByteArrayInputStream(((String) val).getBytes());
		} else if (val instanceof InputStream) {
			sr = (InputStream) val;
		} else {
			throw new XQLException(
					"Unrecognized input. method:writeBlob. class:"
							+ val.getClass().toString());
		}

		OutputStream w = null;

		try {
			if (blob != null) {
				w = getBinaryOutputStream(blob);

				// Fixed 4096-byte chunks here, unlike writeClob.
				byte[] buffer = new byte[4096];

				int length = -1;

				while ((length = sr.read(buffer)) != -1) {
					w.write(buffer, 0, length);
				}

				if (w != null) {
					w.close();
				}

				if (sr != null) {
					sr.close();
				}
			}
		} catch (Exception e) {
			throw new XQLException(e);
		}
	}

	/*
	 * get buffer size for stream writing operations from oracle.sql.CLOB using reflection
	 */
	private static int getBufferSize(Object obj) throws SQLException {
		try {
			// getMethod finds only public methods. A missing method or a non-Integer result
			// becomes an SQLException carrying the exception class.
			java.lang.reflect.Method m = obj.getClass().getMethod(
					"getBufferSize");
			Object res = m.invoke(obj);

			return ((Integer) res).intValue();
		} catch (Exception ex) {
			throw new java.sql.SQLException(ex.getClass() + ":"
					+ ex.getMessage());
		}
	}

	/*
	 * get Binary output stream for writing operations from oracle.sql.BLOB using reflection
	 */
	private static java.io.OutputStream getBinaryOutputStream(Object obj)
			throws SQLException {
		try {
			java.lang.reflect.Method m = obj.getClass().getMethod(
					"getBinaryOutputStream");
			Object res = m.invoke(obj);

			return (java.io.OutputStream) res;
		} catch (Exception ex) {
			throw new java.sql.SQLException(ex.getClass() + ":"
					+ ex.getMessage());
		}
	}

	/*
	 * get Character output stream for writing operations from oracle.sql.CLOB using reflection
	 */
	private static java.io.Writer getCharacterOutputStream(Object obj)
			throws SQLException {
		try {
			java.lang.reflect.Method m = obj.getClass().getMethod(
					"getCharacterOutputStream");
			Object res = m.invoke(obj);

			return (java.io.Writer) res;
		} catch (Exception ex) {
			throw new java.sql.SQLException(ex.getClass() + ":"
					+ ex.getMessage());
		}
	}
}
