package de.lanritro.integration.adapter.ccbook.reader;

import de.lanritro.integration.adapter.ccbook.exception.StrictException;
import de.lanritro.integration.adapter.ccbook.utils.NumberHelper;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.Record;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Implementation of the CopyBookReader. Produces SAX events for a XML
 * document representing the cobol record.
 */
public class SAXBasedReader {

    private static final Logger logger = Logger.getLogger(SAXBasedReader.class);

    /**
     * Maps a record id to the raw text of its multiplicator column. The column must be read before
     * the record it counts. Entries are never cleared, so they persist across createXml calls on
     * one instance.
     */
    private Hashtable lstMultiplicatorList = new Hashtable();

    /**
     * Byte offset into data of the next unread field; it must stay in step with the reader's
     * position.
     */
    private int iPos;

    private byte[] data;

    private Reader reader;

    private String encoding;

    /**
     * Flag that indicates whether strict mode is active. Strict mode
     * results in StrictExceptions if data is not conform with schema.
     * If strict mode is not active, the reader generates empty nodes.
     */
    private boolean strict = false;
    
    /**
     * Parameter for the non-strict mode:
     * strictWarn == true - show a warning on the next incomplete column
     * strictWarn == false - show no warning
     */
    private boolean strictWarn = true;

    public SAXBasedReader() {
    }

    /**
     * @param debug
     *            unused
     */
    public SAXBasedReader(boolean debug) {
    }

    /**
     * @param debug
     *            unused
     * @param strict
     *            Flag indicationg if strict mode is active. It that case
     *            exceptions are thrown, if data is not conform to the schema.
     */
    public SAXBasedReader(boolean debug, boolean strict) {
        this.strict = strict;
    }

    private void createReader() throws UnsupportedEncodingException {
        createReader(0);
    }
    
    /**
     * Creates a Reader based on a ByteArrayInputStream. The offset
     * represents the start position inside the data array.
     */
    private void createReader(int offset) throws UnsupportedEncodingException {
        InputStream stream;
        if (offset > 0) {
            stream = new ByteArrayInputStream(data, offset, data.length
                    - offset);
        } else {
            stream = new ByteArrayInputStream(data);
        }
        // BufferedReader supplies the mark/reset that getRecordIdentifier relies on.
        reader = new BufferedReader(new InputStreamReader(stream, encoding));
    }

    /**
     * creates an xml document from the given data byte array and given
     * descriptor. The contenhandler handles the SAX events triggered by this
     * method.
     * 
     * @param data
     *            byte array data to be transformed
     * @param descr
     *            descriptor
     * @param chandler
     *            contenthandler consuming the sax events
     * @param encoding
     *            encoding to use
     */
    public void createXml(byte[] data, Descriptor descr,
            ContentHandler chandler, String encoding) throws Exception {

        this.encoding = encoding;
        if (logger.isDebugEnabled()) {
            logger.debug("SAXBasedReader.createXml() started");
        }

        // Null or empty input always throws AdapterException code 1, so prepareData is always used
        // below.
        if (data == null || data.length < 1) {
            throw new AdapterException(1, "empty input");
        }

        this.data = (data != null) ? Helper.prepareData(data) : new byte[0];

        iPos = 0;
        createReader();

        // The loop runs over the prepared array, which is shorter than the input when line breaks
        // were removed.
        if (descr.getIdentifierLength() > 0 && this.data.length != 0) {

            String strIdentifier = "";
            int identLength = descr.getIdentifierLength();
            long identPos = descr.getIdentifierPos();
            Iterator myNoIdIterator = descr.iterator();
            boolean foundfirst = false;
            // while end of data is not reached do ...
            while (iPos < this.data.length) {

                // Get Identifier
                int pos = (int) identPos;
                // identPos counts from the current record start, because the reader sits at the
                // current position.
                strIdentifier = getRecordIdentifier(pos, identLength);
                logger.debug("strIdentifier: " + strIdentifier);
                // for all Records in descr do
                Iterator myIdIterator = descr.iterator();

                if (myIdIterator.hasNext()) {
                    boolean found = false;
                    while (myIdIterator.hasNext() && !found) {
                        Object myObject = myIdIterator.next();
                        if (Descriptor.isRecord(myObject)) {
                            logger.debug("Record: "
                                    + ((Record) myObject).getName());
                            logger.debug("RecIdent: "
                                    + ((Record) myObject).getIdentifier());
                            logger.debug("Compare: "
                                    + strIdentifier
                                            .matches(((Record) myObject)
                                                    .getIdentifier()));

                            // A blank identifier never matches. The record identifier is a regex
                            // that must match the whole string, e.g. "H.." matches "H01".
                            if (strIdentifier.length() > 0
                                    && strIdentifier
                                            .matches(((Record) myObject)
                                                    .getIdentifier())) {
                                found = true;
                                foundfirst = true;
                                Record record = (Record) myObject;
                                createRecord(record, chandler);
                            }
                        } else {
                            logger.debug("Column: "
                                    + ((Column) myObject).getName());

                        }
                    }
                    // Until the first identified record, unmatched data is taken as the next
                    // record in descriptor order. After one has matched, the first unmatched
                    // identifier ends processing.
                    if (!(found) && !(foundfirst)) {
                        logger.debug("No Record found ");
                        Record record = (Record) myNoIdIterator.next();
                        logger.debug("Record: " + record.getName());
                        createRecord(record, chandler);
                    } else if (!found && foundfirst) {
                        logger.debug("No more identified Record found ");
                        break;
                    }
                }
            }
        } else {
            // Without an identifier every top-level entry must be a Record, and each is emitted
            // once in order.
            Iterator it = descr.iterator();
            while (it.hasNext()) {
                Record rec = (Record) it.next();
                createRecord(rec, chandler);
            }
        }
    }

    /**
     * gets the identifier for the current record and restores the previous
     * stream state. Instead of using a clone read and reset the stream (getting
     * rid of the clone in a performant way).
     */
    private String getRecordIdentifier(int identPos, int identLength)
            throws IOException {
        // The read-ahead limit is twice prefix plus identifier, e.g. 10+3 gives 26, so reset
        // returns to the record start.
        reader.mark((int) (identPos + identLength) * 2);
        char[] tmp = new char[identPos];
        char[] identifier = new char[identLength];

        int count = reader.read(tmp);
        // Short reads throw RuntimeException, not StrictException, so non-strict mode does not
        // cover them.
        if (notEnoughChars(count, identPos)) {
            throw new RuntimeException(
                    "Input stream is too short to find the identifier");
        }
        count = reader.read(identifier);
        if (notEnoughChars(count, identLength)) {
            throw new RuntimeException(
                    "Input stream is too short to read the identifier");
        }
        reader.reset();

        return new String(identifier).trim();
    }

    private boolean notEnoughChars(int readLength, int expectedLength) {
        if (readLength < expectedLength) {
            return true;
        }
        return false;
    }

    /**
     * creates one record and nested records using contenthandler and
     * multiplicator. Multiplicators are handled on Recordlevel. Primitive
     * datatypes are resolved to Columns. Binary document content is encoded
     * with base 64.
     */
    private void createRecord(Record rec, ContentHandler chandler)
            throws Exception {
        // Occurs from the descriptor wins over a multiplicator. With neither, or for a
        // non-multiple record, the count is 1. A multiplicator like " 3" makes parseInt throw.
        int iRecordCount = 1;

        if (rec.isMultiple()) {
            if (rec.isOccursSet()) {
                iRecordCount = rec.getOccurs();
                logger
                        .debug("iXadMan[CopyBookReader]Occurs gefunden: "
                                + rec.getId() + ": " + iRecordCount);
            } else if (lstMultiplicatorList
                    .containsKey(new Integer(rec.getId()))) {
                iRecordCount = Integer.parseInt((String) lstMultiplicatorList
                        .get(new Integer(rec.getId())));
                logger.debug("iXadMan[CopyBookReader]Key gefunden: "
                        + rec.getId() + ": " + iRecordCount);
            }
        }

        for (int i = 0; i < iRecordCount; i++) {
            logger.debug("Record: " + rec.getName());
            chandler.startElement("", rec.getName(), rec.getName(),
                    new AttributesImpl());

            Iterator childrenIt = rec.iterator();
            while (childrenIt.hasNext()) {
                Object obj = childrenIt.next();
                if (obj instanceof Record) {
                    createRecord((Record) obj, chandler);
                } else {
                    if (obj instanceof Column) {
                        createColumn((Column) obj, chandler);
                        if (((Column) obj).isOccursSet()) {
                            // oc starts at 1 because the column was already emitted once above, so
                            // occurs n gives n elements in total.
                            for (int oc = 1; oc < ((Column) obj).getOccurs(); oc++) {
                                createColumn((Column) obj, chandler);
                            }
                        }
                    }
                }
            }
            chandler.endElement("", rec.getName(), rec.getName());
        }
    }
    /**
     * Handle the encoding of binary data inside the given column.
     * The data is encoded using Base64. After encoding a characters event
     * is fired for the encoded string.
     */
    private void handleBinaryContent(Column col, ContentHandler chandler)
            throws EncoderException, SAXException, UnsupportedEncodingException {
        // The Base64 input is the raw bytes at iPos, not characters from the reader.
        char[] encodedValue = new String(new Base64()
                .encode(getColumnByteData(col))).toCharArray();
        chandler.characters(encodedValue, 0, encodedValue.length);
    }

    /**
     * gets the byte data for the given column
     */
    private byte[] getColumnByteData(Column col)
            throws UnsupportedEncodingException {
        byte[] columnData = new byte[col.getLength().getTotalLength()];
        System.arraycopy(data, iPos, columnData, 0, col.getLength()
                .getTotalLength());

        iPos += col.getLength().getTotalLength();
        // The byte copy bypassed the reader, so it is rebuilt at the new offset and character
        // reads resume after the binary field.
        createReader(iPos);

        return columnData;
    }

    /**
     * gets the character data from the reader for the given column
     */
    private char[] getColumnData(Column col) throws IOException,
            StrictException {
        char[] columnData = (char[]) null;
        columnData = new char[col.getLength().getTotalLength()];
        int count = reader.read(columnData);

        // read returns fewer characters or -1 near the end, which is reported as StrictException.
        if (notEnoughChars(count, columnData.length)) {
            if (count > 0) {
                iPos += new String(columnData, 0, count).getBytes(encoding).length;
            }
            throw new StrictException("stream is not long enough to read column " + col.getName());
        }

        String result = new String(columnData);

        // update current position inside byte array
        iPos += result.getBytes(encoding).length;

        return columnData;
    }

    /**
     * creates the column and fires appropriate SAX events. If mode is
     * strict an StrictException occurs, if data is not conform with schema.
     */
    private void createColumn(Column col, ContentHandler chandler)
            throws Exception {

        try {
            chandler.startElement("", col.getName(), col.getName(),
                    new AttributesImpl());

            if (col.isBinaryColumn()) {
                handleBinaryContent(col, chandler);
            } else {

                if (!col.isLengthSet()) {
                    throw new RuntimeException("length is not set for column "
                            + col + ".");
                }
                String strColumn = new String(getColumnData(col));

                // The untrimmed text is stored before the regex check, so a mismatching
                // multiplicator still counts.
                if (col.isRecordMultiplicator()) {
                    logger.debug("Record multiplicator: " + strColumn);
                    lstMultiplicatorList.put(
                            new Integer(col.getRecordMultiplicated()),
                            strColumn);
                }
                // A regex mismatch blanks the value, and a blank mandatory column then takes its
                // default.
                if (col.getRegex().length() > 0) {
                    if (!Pattern.matches(col.getRegex(), strColumn)) {
                        strColumn = "";
                    }
                }
                if (strColumn.length() == 0 && col.isMandatory()) {
                    strColumn = col.getDefaultValue();
                }

                char[] ch = new char[0];
                // Only the exact type "String" is trimmed; every other type is formatted by
                // NumberHelper using the column length.
                if (col.getType().equals("String")) {
                    ch = strColumn.trim().toCharArray();
                } else {
                    ch = NumberHelper.toFormatedString(strColumn,
                            col.getLength()).toCharArray();
                }

                chandler.characters(ch, 0, ch.length);

                logger.debug("Column: " + col.getName() + " Length: "
                        + col.getLength().getTotalLength() + " Value: "
                        + strColumn);
            }
            chandler.endElement("", col.getName(), col.getName());
        }
        catch (StrictException e) {
            // In non-strict mode the started element is closed empty. Only the first such warning
            // per instance is logged.
            if (!strict) {
                chandler.endElement("", col.getName(), col.getName());
                // warning message only first time
                if (strictWarn) {
                    logger.warn(e.getMessage() + ". Generating empty elements.");
                    strictWarn = false;
                }
            } else {
                throw e;
            }
        }
        catch (Exception e) {
            // Every other failure, including ones from nested records, is rethrown wrapped with
            // the column for context.
            throw new RuntimeException("Exception by processing column " + col
                    + ". See nested exception for details.", e);
        }
    }
}
