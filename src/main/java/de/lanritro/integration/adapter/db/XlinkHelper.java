/*
 * Runs single database operations for a given Configuration: opening a connection, turning a
 * query's column metadata into XML, testing connectivity and executing one command through
 * DBFilter. getSchema, testConnection and getDataWithQuery each open their own connection and
 * close it in a finally block with enforceConnectionClose. Only the connection returned by
 * getConnection outlives the call. createInputfromList is a static helper that turns command
 * strings into the input document format that DBFilter reads.
 */
package de.lanritro.integration.adapter.db;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.connections.ConnectionFactory;
import de.lanritro.integration.adapter.db.connections.ConnectionWrapper;
import de.lanritro.integration.adapter.db.connections.XQLConnectionException;
import de.lanritro.integration.adapter.db.cursor_utils.OpenResultSetRepository;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.sax.DBFilter;
import de.lanritro.integration.adapter.db.sax.MetaDataParser;
import de.lanritro.integration.adapter.db.util.MetaDataUtilities;
import de.lanritro.integration.adapter.db.util.sqlparser.QueryInterpreter;
import de.lanritro.integration.logging.LogHelper;

import gnu.xml.pipeline.EventFilter;
import gnu.xml.util.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXContentHandler;
import org.dom4j.io.SAXWriter;
import org.xml.sax.InputSource;

public class XlinkHelper
{

  private static final Logger logger = Logger.getLogger(XlinkHelper.class);

  private Configuration conf;

  public XlinkHelper(Configuration conf)
  {
    this.conf = conf;
  }

  /**
   * ConnectionFactory chooses the connection from conf; its description is logged, and the
   * connection is returned open to the caller.
   */
  public Connection getConnection(de.lanritro.integration.adapter.db.logutils.Logger log) throws
      XQLConnectionException
  {
    Connection con = null;
    ConnectionWrapper connwr = ConnectionFactory.getInstance().createConnection(conf);
    log.logConnectionType(connwr.getDescription());
    con = connwr.getConnection();
    return con;
  }

  public String getSchema(String query, de.lanritro.integration.adapter.db.logutils.Logger log) throws XQLException
  {
    Connection con = null;
    try
    {
      con = getConnection(log);
      Statement stmt = con.createStatement();
      ResultSetMetaData metadata = MetaDataUtilities.getRSMetaData(stmt, query);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The parser writes its XML into the byte buffer, which is decoded with the platform default
      // charset on return.
      MetaDataParser parser = new MetaDataParser(metadata, new XMLWriter(baos), new QueryInterpreter(query).getTableList(null).trim());
      parser.parse( (InputSource)null);
      return new String(baos.toByteArray());
    }
    catch (Exception e)
    {
      log.logConnectionError(e.getMessage());
      // The original exception is not chained; only its class and message survive.
      throw new XQLException(e.getClass() + "[" + e.getMessage() + "]");
    }
    finally
    {
      enforceConnectionClose(con);
    }
  }

  public boolean testConnection(de.lanritro.integration.adapter.db.logutils.Logger log)
  {
    Connection con = null;
    try
    {
      con = getConnection(log);
      // A null connection counts as failure, just as an exception does; on success the connection
      // is still closed in finally, so this only proves that it could be opened.
      if (con == null)
      {
        return false;
      }
    }
    catch (Exception e)
    {
      log.logConnectionError(e.getMessage());
      return false;
    }
    finally
    {
      enforceConnectionClose(con);
    }

    return true;
  }



  /**
   * Each string must be one XML element; its root is renamed to command if needed and appended
   * under input. Malformed strings are logged and skipped, so the list "<select>a</select>", "x"
   * yields <input><command>a</command></input>.
   */
  public static Document createInputfromList(List<String> commands) throws DocumentException
  {
    Document doc = DocumentHelper.parseText("<input/>");
    for (Iterator<String> it = commands.iterator(); it.hasNext(); )
    {
      String query = (String) it.next();


      Document queryEl;
      try
      {
        queryEl = DocumentHelper.parseText(query);
        if (!Constants.QUERY.equals(queryEl.getRootElement().getName()))
        {
          queryEl.getRootElement().setName(Constants.QUERY);
        }
        doc.getRootElement().add(queryEl.getRootElement());
      }
      catch (Exception e)
      {
        LogHelper.generalError(new Exception("Wrong query format. " + e.getMessage(), e));
      }

    }
    return doc;
  }


  /**
   * The query's root text is itself XML and is parsed a second time. For example,
   * <q>&lt;sql&gt;x&lt;/sql&gt;</q> becomes <command>x</command>.
   */
  public String getDataWithQuery(String query, de.lanritro.integration.adapter.db.logutils.Logger log) throws XQLException
  {
    Connection con = null;
    DBFilter dbfilter = null;
    try
    {
      Document queryDoc = null;

      try
      {
        logger.debug("Query text: " + query);

        queryDoc = DocumentHelper.parseText("<input/>");

        Document queryEl = DocumentHelper.parseText(query);
        logger.debug("QueryEl text: " + queryEl.getRootElement().getText());
        // The wrapper's text content is parsed as the command itself; text that is not well-formed
        // XML ends in the format error below.
        Document command = DocumentHelper.parseText(queryEl.getRootElement().getText());
        if (!Constants.QUERY.equals(command.getRootElement().getName()))
        {
          command.getRootElement().setName(Constants.QUERY);
        }
        queryDoc.getRootElement().add(command.getRootElement());
      }
      catch (Exception e)
      {
        throw new XQLException("Wrong query format. " + e.getMessage());
      }
      logger.debug("Executing command: " + queryDoc.asXML());

      con = getConnection(log);

      SAXContentHandler dombuilder = new SAXContentHandler();
      EventFilter domfilter = new EventFilter();

      domfilter.setContentHandler(dombuilder);

      // A fresh OpenResultSetRepository on each call means no cursor state is kept between
      // queries.
      dbfilter = new DBFilter(conf, domfilter, new de.lanritro.integration.adapter.db.logutils.Logger(null));
      dbfilter.setOpenResultSetRepository(new OpenResultSetRepository());
      SAXWriter reader = new SAXWriter();
      reader.setContentHandler(dbfilter);
      reader.write(queryDoc);
      return dombuilder.getDocument().asXML();
    }
    catch (Exception e)
    {
      // Errors from cleanup are swallowed so that the original exception is the one rethrown.
      if (dbfilter != null)
      {
        try
        {
          dbfilter.cleanup(true);
        }
        catch (Exception e1)
        {
        }
      }
      LogHelper.generalError(e);
      throw new XQLException(e);
    }
    finally
    {
      enforceConnectionClose(con);
    }
  }

  /**
   * Accepts null and closes only an open connection; an SQLException is logged, not thrown, so
   * calling this from a finally block cannot replace an exception that is already propagating.
   */
  public static void enforceConnectionClose(Connection con)
  {
    try
    {
      if (con != null && !con.isClosed())
      {
        con.close();
      }
    }
    catch (SQLException e)
    {
      LogHelper.generalError(e);
    }
  }

}
