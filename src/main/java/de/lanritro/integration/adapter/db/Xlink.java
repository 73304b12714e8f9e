/*
 * Engine module that runs database commands described by an XML input document and returns the
 * outcome as an XML document. setParameters records the connection-string id, the autocommit flag
 * and the input document. executeAction then merges the cached adapter configuration with the call
 * parameters and streams the input through a DBFilter, which writes its output into a DOM builder.
 * The JDBC connection and the open result set repository stay in fields between executeAction
 * calls, and cleanUp closes the connection. The client-facing methods each build a fresh
 * XlinkHelper from a connection-string document and the global iXlink.xml.
 */
package de.lanritro.integration.adapter.db;

import de.lanritro.integration.adapter.cache.CacheKey;
import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.config.ConfigurationImpl;
import de.lanritro.integration.adapter.db.config.ConfigurationObjectFactory;
import de.lanritro.integration.adapter.db.config.ConnectionStringParserImpl;
import de.lanritro.integration.adapter.db.config.FilterReader;
import de.lanritro.integration.adapter.db.cursor_utils.OpenResultSetRepository;
import de.lanritro.integration.adapter.db.errorhandler.ErrorHandler;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.sax.DBFilter;
import de.lanritro.integration.cache.api.Cache;
import de.lanritro.integration.cache.api.CacheRepository;
import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4StatefullModule;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.repository.DocumentNotFoundException;
import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.constraints.CanNotBeEmptyStringConstraint;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import gnu.xml.pipeline.EventFilter;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXContentHandler;
import org.dom4j.io.SAXWriter;

public class Xlink extends X4ModuleImpl implements X4Module, Status, XlinkMethodsForClientEJB, X4StatefullModule
{
	private static final long serialVersionUID = 4387335470358606391L;

	private static final Logger x4logger = Logger.getLogger(Xlink.class);

	/**
	 * Shared by all instances and by the static block; every document lookup in this class goes
	 * through it.
	 */
	private static XstoreClient ixstorecl = new XstoreClient();

	/**
	 * Id of the connection-string document; it is also the second part of the cache key that
	 * executeAction uses to find the configuration.
	 */
	private String csid;
	private String filter;
	/**
	 * Raw autocommit parameter; while it is null, the merged configuration keeps whatever value it
	 * already has.
	 */
	private String autocommitStr;

	/**
	 * Created on the first executeAction and reused afterwards, so result sets left open by one
	 * call stay reachable in the next.
	 */
	private transient OpenResultSetRepository openResultSetRepository = null;

	/**
	 * Kept between executeAction calls so that later calls continue on the same connection;
	 * cleanUp closes it.
	 */
	private transient Connection conn = null;


	/**
	 * Null if the static load below failed; the static getConnection replaces it with the
	 * configuration that it parses.
	 */
	public static Configuration XlinkConfiguration;

	static {
		String ixlinkxml;
		try {
			// Failures are only logged, so the class still loads and XlinkConfiguration stays
			// null.
			ixlinkxml = ixstorecl.selectDocument(Constants.ADM_COLL, Constants.iXlinkxmlID);
			XlinkConfiguration = ConfigurationObjectFactory.getInstance().getConfiguration(ixlinkxml);
		} catch (Exception e) {
			LogHelper.generalError(e);
		}
	}


	@Override
	public boolean setParameters(Map paramsMap)
	{
		super.setParameters(paramsMap);
		if(x4logger.isDebugEnabled()) x4logger.debug("Xlink.setParameters(): Start");
		String paramValue;
		try
		{
			// Absent keys leave the values set by earlier calls unchanged.
			if(params.containsKey(Constants.AUTOCOMMIT))
			{
				autocommitStr = params.get(Constants.AUTOCOMMIT).toString();
			}

			if(params.containsKey("cs_string"))
			{
				csid = params.get("cs_string").toString();
			}

			// The filter and file_name values both name a document in the user's collection, and
			// that document is parsed into the input; file_name is read second, so when both are
			// given its document wins.
			paramValue = (String) params.get("filter");
			if (paramValue != null && paramValue.trim().length() > 0)
			{
				input = X4DocumentFactory.createX4Document(DocumentHelper.parseText(getDocument(String.valueOf(super.getUserId()), paramValue)));
			}
			paramValue = (String) params.get("file_name");
			if (paramValue != null && paramValue.trim().length() > 0)
			{
				input = X4DocumentFactory.createX4Document(DocumentHelper.parseText(getDocument(String.valueOf(super.getUserId()), paramValue)));
			}
			if(x4logger.isDebugEnabled()) x4logger.debug("Xlink.setParameters(): End");
		}
		catch (Exception e)
		{
			// Errors are only logged and the method still returns true, so an unreadable document
			// leaves input as it was.
			LogHelper.generalError(e);
		}
		return true;
	}


	public boolean Activate()
	{
		x4logger.debug("Xlink activated");
		return true;
	}


	public boolean Passivate()
	{
		x4logger.debug("Xlink passivated");
		return true;
	}


  public void cleanUp() {

    // Status values -999 and 999 are not written to the adapter log; every other value is.
    if (status != -999 && status != 999)
    {
      getLogger().logStatus(status);
    }
    try
    {
      // Close failures are ignored so that cleanup always completes.
      if (conn != null && !conn.isClosed())
      {
        conn.close();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Builds a new log wrapper bound to this module on every call.
   */
  private de.lanritro.integration.adapter.db.logutils.Logger getLogger() {
    return new  de.lanritro.integration.adapter.db.logutils.Logger(this);
  }



	public void executeAction() throws iXconException {

		if(x4logger.isDebugEnabled()) x4logger.debug("Xlink.executeAction() : Start");

		Configuration conf = null;
		de.lanritro.integration.adapter.db.logutils.Logger logger = getLogger();
		try
		{
			logger.logExecutionStarted();

			// The configuration object is cached per user id and csid; if the lookup yields null,
			// the putAll below throws a NullPointerException, and the RuntimeException handler
			// turns it into an error result.
			Cache cache = CacheRepository.getCache("adapters");
			final Configuration confOrig = (Configuration) cache.getObject(new CacheKey(String.valueOf(engineCTX.getUserId()), csid));

			Map<String, String> paramsNew = new HashMap<String,String>();
			// Later putAll calls overwrite earlier keys, so the order of precedence runs from the
			// configuration object to the passed params to the dynamic params; for example,
			// fetchsize 100 in the object and 50 in params gives 50.
			paramsNew.putAll(confOrig.getParameters());
			paramsNew.putAll(params);			//die passed params ersetzen die OBJEKT parameter

			if(inputDynParams != null){
				paramsNew.putAll(inputDynParams);		//die dynamischen params ersetzen alle anderen
			}
			conf = new ConfigurationImpl(paramsNew);

			// Set after the merge so that the module's own transaction flag overrides any merged
			// entry under the same key.
			conf.setValue("inTransaction", String.valueOf(inTransaction));
			if(autocommitStr != null) conf.setValue(Constants.AUTOCOMMIT, autocommitStr);

			// The RuntimeException thrown here is caught below like any other and turned into a
			// status-message result.
			if (isNoInput())		//no input set
			{
				throw new RuntimeException("no input for xlink");
			}
			// When a filter is set, the input is rebuilt from the commands that FilterReader
			// extracts from the csid document, replacing any input from setParameters.
			if(isFilterSet())
			{
				List<String> l = FilterReader.getInstance().parse(getDocument(csid), filter);
				input = X4DocumentFactory.createX4Document(XlinkHelper.createInputfromList(l));    //loaded and filtered input
			}
			if(x4logger.isDebugEnabled()) x4logger.debug("Xlink.executeAction() : 1.block end");
		}
		catch(java.rmi.RemoteException remex)
		{
			// Each handler in this block logs the error, records it, puts the status message XML
			// into result and returns before any database work starts.
			LogHelper.generalError(remex);
			ErrorHandler.handle(remex, logger, "executeAction()");
			setError();
			result = X4DocumentFactory.createX4Document(logger.getDataWrappedStatusMsgXML());
			return;
		}
		catch (org.dom4j.DocumentException docex)
		{
			LogHelper.generalError(docex);
			ErrorHandler.handle(docex, logger, "executeAction()");
			setError();
			result = X4DocumentFactory.createX4Document(logger.getDataWrappedStatusMsgXML());
			return;
		}
		catch(RuntimeException rtex)
		{
			LogHelper.generalError(rtex);
			ErrorHandler.handle(rtex, logger, "executeAction()");
			setError();
			result = X4DocumentFactory.createX4Document(logger.getDataWrappedStatusMsgXML());
			return;
		}


		DBFilter dbfilter = null;

		try
		{
			// Created lazily once and then kept for later calls on this module.
			if(openResultSetRepository == null){
				openResultSetRepository = new OpenResultSetRepository();
			}
			// In this pipeline SAXWriter replays the input document as SAX events into DBFilter,
			// which runs the commands and sends its output through the EventFilter into the dom4j
			// builder.
			SAXContentHandler dombuilder = new SAXContentHandler();
			EventFilter domfilter = new EventFilter();

			domfilter.setContentHandler(dombuilder);

			dbfilter = new DBFilter(conf, domfilter, logger, true);
			dbfilter.setOpenResultSetRepository(openResultSetRepository);
			// Reusing the connection from the previous call keeps later calls on the same database
			// session.
			if(conn != null)
			{
				dbfilter.setConnection(conn);
			}
			SAXWriter writer = new SAXWriter();
			writer.setContentHandler(dbfilter);
			writer.write(input.getAsDocument());
			// Takes back whichever connection DBFilter ended with so the next call can reuse it; a
			// closed connection is dropped so that the next call gets a fresh one.
			conn = dbfilter.getConnection();
			if(conn != null && conn.isClosed()){
				conn = null;						//Verbindung wurde aus irgend einem Grund geschlossen
			}
			result = X4DocumentFactory.createX4Document(dombuilder.getDocument());
			// DBFilter decides the final status, and cleanUp later logs it.
			status = dbfilter.getStatus();
			if(x4logger.isDebugEnabled()) x4logger.debug("Xlink.executeAction() : 2. block end");
		}
		catch (Exception saxex)
		{
			// dbfilter is null when the failure happened before it was constructed; otherwise it
			// is told to clean up before the error result is built.
			if(dbfilter != null)
			{
				dbfilter.cleanup(true);
			}
			LogHelper.generalError(saxex);
			setError();
			result = X4DocumentFactory.createX4Document(logger.getDataWrappedStatusMsgXML());
		}
	}



	/**
	 * Implements Status; the value -1 marks failure, and cleanUp logs it because it is neither
	 * -999 nor 999.
	 */
	public void setError()
	{
		status = -1;
	}


	public String getDataWithQuery(String cs, String query) throws XQLException
	{
		try
		{
			// Blank arguments fail here and reach the caller as an XQLException, like every other
			// error below.
			new CanNotBeEmptyStringConstraint().validate(cs, "connection string");
			new CanNotBeEmptyStringConstraint().validate(query, "query");
			// The connection-string document comes from the user's collection and the iXlink.xml
			// settings from collection 0; the parser combines both into one Configuration.
			String csxml = getDocument(cs);
			String ixlinkxml = getDocument(Constants.ADM_COLL, Constants.iXlinkxmlID);
			Configuration conf = new ConnectionStringParserImpl().parse(csxml, ixlinkxml);
			XlinkHelper ixlink = new XlinkHelper(conf);
			return ixlink.getDataWithQuery(query,
					new de.lanritro.integration.adapter.db.logutils.Logger(null));
		}
		catch (Exception e)
		{
			LogHelper.generalError(e);
			throw new XQLException(e);
		}
	}


	/**
	 * Follows the same configuration path as getDataWithQuery but without the blank checks; errors
	 * become a RemoteException that holds only the exception's class and message, with no cause
	 * attached.
	 */
	public String getSchema(String cs, String query) throws RemoteException
	{
		try
		{
			String csxml = getDocument(cs);
			String ixlinkxml = getDocument(Constants.ADM_COLL, Constants.iXlinkxmlID);
			Configuration conf = new ConnectionStringParserImpl().parse(csxml, ixlinkxml);
			XlinkHelper ixlink = new XlinkHelper(conf);
			return ixlink.getSchema(query,
					new de.lanritro.integration.adapter.db.logutils.Logger(null));
		}
		catch (Exception e)
		{
			LogHelper.generalError(e);
			throw new RemoteException(e.getClass() + "[" + e.getMessage() + "]");
		}
	}


	/**
	 * Reports any failure as false rather than throwing, including when either document cannot be
	 * read.
	 */
	public boolean testConnection(String cs)
	{
		try
		{
			String csxml = getDocument(cs);
			String ixlinkxml = getDocument(Constants.ADM_COLL, Constants.iXlinkxmlID);

			Configuration conf = new ConnectionStringParserImpl().parse(csxml, ixlinkxml);
			XlinkHelper ixlink = new XlinkHelper(conf);
			return ixlink.testConnection(new de.lanritro.integration.adapter.db.logutils.Logger(null));
		}
		catch (Exception e)
		{
			LogHelper.generalError(e);
			return false;
		}
	}

	/**
	 * Starts from the global iXlink.xml configuration and overrides only the JDBC URL, Login and
	 * Password keys; no connection-string document is read.
	 */
	public boolean testConnection(String dsid, String vers, String url, String login, String passw)
	{
		try
		{
	    Configuration conf = ConfigurationObjectFactory.getInstance().getConfiguration(getDocument(Constants.ADM_COLL, Constants.iXlinkxmlID));
			conf.setValue("JDBC URL", url);
			conf.setValue("Login", login);
			conf.setValue("Password", passw);
	    XlinkHelper ixlink = new XlinkHelper(conf);
			return ixlink.testConnection(new de.lanritro.integration.adapter.db.logutils.Logger(null));

		}
		catch (Exception e)
		{
			LogHelper.generalError(e);
			return false;
		}
	}

	/**
	 * Returns an open connection that the caller must close; as a side effect it replaces the
	 * static XlinkConfiguration with the configuration parsed here.
	 */
	public static Connection getConnection(String collid, String csid, Xstore lixstore) throws XQLException
	{
		try
		{
			String csxml = ixstorecl.selectDocument(collid, csid);
			String ixlinkxml = ixstorecl.selectDocument(Constants.ADM_COLL, Constants.iXlinkxmlID);
			Configuration conf = new ConnectionStringParserImpl().parse(csxml, ixlinkxml);
			XlinkConfiguration = conf;
			XlinkHelper ixlinkh = new XlinkHelper(conf);
			return ixlinkh.getConnection(new de.lanritro.integration.adapter.db.logutils.Logger(null));
		}
		catch (Exception e)
		{
			LogHelper.generalError(e);
			throw new XQLException(e);
		}
	}



	private String getDocument(String lcollid, String docid) throws DocumentNotFoundException, RemoteException {
		return ixstorecl.selectDocument(lcollid, docid);
	}

	/**
	 * Looks the document up in the collection named by the current user id.
	 */
	private String getDocument(String docid) throws DocumentNotFoundException, RemoteException {
	  return getDocument(String.valueOf(super.getUserId()), docid);
	}


	public void handleInputDoc(Document doc) throws iXconException {

		  input = X4DocumentFactory.createX4Document(doc);

	}


	public Object getResult2() {
		return result;
	}


	/**
	 * True only when there is no input document and no non-blank filter; a blank filter counts as
	 * no filter.
	 */
	public boolean isNoInput() {
		if(input == null && (filter == null || filter.trim().length() < 1)) return true;
		return false;
	}


	private boolean isFilterSet() {
		if(filter == null || filter.trim().length() < 1) return false;
		return true;
	}


	@Override
	public boolean activateModule() {
		return true;
	}


	@Override
	public boolean passivateModule() {
		return true;
	}


}
