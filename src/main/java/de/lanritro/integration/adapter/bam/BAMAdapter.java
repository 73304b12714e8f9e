/*
 * Records process activity in a monitoring database reached through the JNDI data source
 * java:/X4BAM_DS. Each of the four logging operations opens its own connection and runs one
 * statement or one batch. It then closes statement and connection in nested finally blocks and
 * reports success or failure through the shared Status object, returning the input document it
 * received. The PID and the process name come from the engine's ProcessContext. The other values
 * come from the Configuration bean exposed by getConfigurationBean.
 */
package de.lanritro.integration.adapter.bam;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Simple implementation of the BAM adapter.
 * 
 */
public class BAMAdapter implements Adapter, Serializable
{

    /**
     * Added for serialization
     */
    private static final long serialVersionUID = -4308949569597535991L;
    private static final Logger X4logger = Logger.getLogger(BAMAdapter.class);
    /**
     * Each operation looks this name up again on every call; the DataSource is not cached.
     */
    private static final String DATASOURCE_JNDI_NAME = "java:/X4BAM_DS";

    /**
     * The bean with configuration parameters
     */
    private Configuration cbean = new Configuration();

    /**
     * The action status.
     */
    private Status status = new Status();

    /**
     * Sets the user status based on a status value of <code>Configuration</code>
     * 
     * @param input The document received
     * @return <code>input</code>
     */
    public X4Document doLogStatus(final X4Document input)
    {
        try
        {
            // The lookup runs inside the try, so a missing data source sets the error status
            // instead of throwing.
            Context initContext = new InitialContext();
            DataSource ds = (DataSource) initContext.lookup(DATASOURCE_JNDI_NAME);

            Connection connection = null;
            try
            {
                connection = ds.getConnection();

                PreparedStatement statement = null;
                try
                {
                    // Only existing rows for this PID and process name are changed. If none match,
                    // nothing changes and the status is still set to OK, because the row count is
                    // not checked.
                    statement = connection
                            .prepareStatement("UPDATE HISTORY SET USERSTATUS=?  where pid=? and processName=?");
                    statement.setString(1, this.cbean.getStatus());
                    statement.setLong(2, ProcessContext.getEngineContext().getPID());
                    // The first entry of the process stack names the process; the other operations
                    // write the same value as PROCESSNAME, so rows of one run can be matched.
                    statement.setString(3, ProcessContext.getEngineContext().getProcessStack().get(0)
                            .toString());
                    statement.execute();
                    X4logger.info("Set user status to " + this.cbean.getStatus());
                }
                finally
                {
                    // The null checks cover a failure in getConnection or prepareStatement, where
                    // there is nothing to close; closing in finally releases resources even when
                    // execute fails.
                    if (statement != null)
                    {
                        statement.close();
                    }
                }
            }
            finally
            {
                if (connection != null)
                {
                    connection.close();
                }
            }

            // Reached only after statement and connection are closed, so a failing close also
            // counts as an error.
            this.status.setOk();
        }
        catch (Exception e)
        {
            // Any failure, from lookup through execute to close, ends here.
            X4logger.error(e);
            this.status.setError();
        }

        return input;
    }

    /**
     * Writes the message provides by input document to the log database.
     * 
     * @param input The document received
     * @return <code>input</code>
     */
    public X4Document doLogMessage(X4Document input)
    {
        try
        {
            Context initContext = new InitialContext();
            DataSource ds = (DataSource) initContext.lookup(DATASOURCE_JNDI_NAME);

            Connection connection = null;
            try
            {
                connection = ds.getConnection();

                PreparedStatement statement = null;
                try
                {
                    statement = connection
                            .prepareStatement("INSERT INTO CONTENTLOG (PID, LOG_TIME, LOG_LEVEL, USERKEY, USERMESSAGE, PROCESSNAME) VALUES (?,?,?,?,?,?)");
                    statement.setLong(1, ProcessContext.getEngineContext().getPID());
                    statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                    // log4j's toLevel(String) maps the configured name to its numeric level, e.g.
                    // "INFO" (the default) to 20000 and "WARN" to 30000; a name it does not know
                    // becomes DEBUG.
                    statement.setInt(3, Level.toLevel(this.cbean.getLevel()).toInt());
                    statement.setString(4, this.cbean.getKey());
                    // The whole input document, as text, is the message.
                    statement.setString(5, input.getAsString());
                    statement.setString(6, ProcessContext.getEngineContext().getProcessStack().get(0)
                            .toString());
                    statement.execute();
                }
                finally
                {
                    if (statement != null)
                    {
                        statement.close();
                    }
                }
            }
            finally
            {
                if (connection != null)
                {
                    connection.close();
                }
            }

            this.status.setOk();
        }
        catch (Exception e)
        {
            X4logger.error(e);
            this.status.setError();
        }

        return input;
    }

    /**
     * Writes the messages included in an X4 Document to the X4 log database.
     * 
     * @param input An XML X4 Document. Each child element of the root element holds one message as its text. The
     *            attribute <code>level</code> of a child element sets the log level of that message (default
     *            <code>INFO</code>), the attribute <code>key</code> sets its user key.
     * @return <code>input</code>
     */
    public X4Document doLogBatchMessages(X4Document input)
    {
        List<Element> elements;
        try
        {
            // A parse failure stops the method before any database access; only DocumentException
            // is caught here.
            Document doc = input.getAsDocument();
            Element root = doc.getRootElement();
            elements = root.elements();
        }
        catch (DocumentException e)
        {
            this.status.setError();
            return input;
        }

        // These are read once, so every row of the batch shares the same process name, timestamp
        // and PID.
        String startProcessName = ProcessContext.getEngineContext().getProcessStack().get(0)
                .toString();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        long pid = ProcessContext.getEngineContext().getPID();

        try
        {
            Context initContext = new InitialContext();
            DataSource ds = (DataSource) initContext.lookup(DATASOURCE_JNDI_NAME);

            Connection connection = null;
            try
            {
                connection = ds.getConnection();

                PreparedStatement statement = null;
                try
                {
                    statement = connection
                            .prepareStatement("INSERT INTO CONTENTLOG (PID, LOG_TIME, LOG_LEVEL, USERKEY, USERMESSAGE, PROCESSNAME) VALUES (?,?,?,?,?,?)");

                    // Example: a root with two children, one with level WARN, key k1 and text
                    // "disk low", the other bare with text "done", adds two rows. The first is at
                    // level 30000 with key k1, the second at INFO (20000) with a null key.
                    for (Element element : elements)
                    {
                        String level = element.attributeValue("level");
                        // Unlike doLogMessage, a missing or unknown level attribute falls back to
                        // INFO here, not DEBUG.
                        int logLevel = Level.toLevel(level, Level.INFO).toInt();

                        statement.setLong(1, pid);
                        statement.setTimestamp(2, now);
                        statement.setInt(3, logLevel);
                        statement.setString(4, element.attributeValue("key"));
                        statement.setString(5, element.getText());
                        statement.setString(6, startProcessName);
                        statement.addBatch();
                    }

                    // All collected rows are sent in one batch; a failure in it sets the error
                    // status.
                    statement.executeBatch();
                }
                finally
                {
                    if (statement != null)
                    {
                        statement.close();
                    }
                }
            }
            finally
            {
                if (connection != null)
                {
                    connection.close();
                }
            }

            this.status.setOk();
        }
        catch (Exception e)
        {
            X4logger.error(e);
            this.status.setError();
        }

        return input;
    }

    /**
     * Writes the core data document to the log database
     * 
     * @param input The document received
     * @return <code>input</code>
     */
    public X4Document doLogData(X4Document input)
    {
        try
        {

            Context initContext = new InitialContext();
            DataSource ds = (DataSource) initContext.lookup(DATASOURCE_JNDI_NAME);

            Connection connection = null;
            try
            {
                connection = ds.getConnection();

                PreparedStatement statement = null;
                try
                {
                    statement = connection
                            .prepareStatement("insert into DATALOG (PID,LOG_TIME,PROCESSNAME,FILENAME,MIME_TYPE,ENCODING,LOG_DATA)"
                                    + " values (?,?,?,?,?,?,?)");
                    statement.setLong(1, ProcessContext.getEngineContext().getPID());
                    statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                    statement.setString(3, ProcessContext.getEngineContext().getProcessStack().get(0)
                            .toString());
                    // The filename is taken from the configuration (default "Data"), not from the
                    // document.
                    statement.setString(4, this.cbean.getFilename());
                    statement.setString(5, input.getMimeType());
                    statement.setString(6, input.getEncoding());
                    // The document is stored as raw bytes, with its MIME type and encoding in
                    // separate columns so it can be read back as it was.
                    statement.setBytes(7, input.getAsByteArray());
                    statement.execute();
                }
                finally
                {
                    if (statement != null)
                    {
                        statement.close();
                    }
                }
            }
            finally
            {
                if (connection != null)
                {
                    connection.close();
                }
            }

            // Logged only after the insert and both closes have succeeded.
            X4logger.info("Stored file " + this.cbean.getFilename() + " in BAM.");
            this.status.setOk();
        }
        catch (Exception e)
        {
            X4logger.error(e);
            this.status.setError();
        }
        return input;
    }

    /**
     * Nothing to release: each operation closes its own statement and connection.
     */
    @Override
    public void cleanup() throws AdapterException
    {

    }

    @Override
    public Object getConfigurationBean()
    {
        // Returns the live bean, so values set on it apply to every later operation call.
        return this.cbean;
    }

    @Override
    public void init(Status status, long actionID) throws AdapterException
    {
        // Replaces the default Status with the engine's, so setOk and setError are seen by the
        // caller; actionID is not used.
        this.status = status;
    }

    /**
     * Configuration bean for the adapter
     * 
     */
    public static class Configuration
    {
        /**
         * The logging level
         */
        private String level = "INFO";
        /**
         * The status value, will be used for <code>doLogStatus()</code>
         */
        private String status = "";
        /**
         * The filename, will be used for <code>doLogData()</code>
         */
        private String filename = "Data";
        /**
         * The logging key, will be used for <code>doLogMessage()</code>
         */
        private String key = "";

        /**
         * @return the key
         */
        public String getKey()
        {
            return this.key;
        }

        /**
         * @param key the key to set
         */
        public void setKey(final String key)
        {
            // No check here: a null key is written as is into USERKEY by doLogMessage.
            this.key = key;
        }

        /**
         * @return the filename
         */
        public String getFilename()
        {
            return this.filename;
        }

        /**
         * @param filename the filename to set
         */
        public void setFilename(final String filename)
        {
            // Used as FILENAME by doLogData; null or empty values are not checked.
            this.filename = filename;
        }

        /**
         * @return the status
         */
        public String getStatus()
        {
            return this.status;
        }

        /**
         * @param status the status to set
         */
        public void setStatus(final String status)
        {
            // Written into USERSTATUS by doLogStatus; if never set, the empty default is written.
            this.status = status;
        }

        /**
         * @return the level
         */
        public String getLevel()
        {
            return this.level;
        }

        /**
         * @param level the level to set
         */
        public void setLevel(final String level)
        {
            // Not checked here; doLogMessage turns an unknown name into DEBUG.
            this.level = level;
        }
    }

}
