/*
 * Routes a query request to the adapter's insert, delete or update factory according to the
 * operation code fixed at construction. INSERT, DELETE and UPDATE are the recognised codes. The
 * constructor accepts any other value, but getQuery then throws UnrecognizedOperationException
 * carrying that code as text.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.Adapter;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.UnrecognizedOperationException;

import java.sql.Connection;
import java.sql.SQLException;

public class AdapterWrapper{

  private Adapter adapter;
  private int queryType;

  public static final int INSERT=100;
  public static final int DELETE=200;
  public static final int UPDATE=300;

  public AdapterWrapper(Adapter adapter, int QueryType){
	// A null adapter is rejected here instead of failing later inside getQuery.
	if (adapter==null)
	  throw new NullPointerException("AdapterWrapper");
	this.adapter=adapter;
	queryType=QueryType;
  }

  public Query getQuery(Configuration conf, Connection con, MetaData metadata)
	throws SQLException, UnrecognizedOperationException{
	if (queryType==INSERT)
	  return adapter.getInsertQuery(conf,con,metadata);
	else if (queryType==DELETE)
	  return adapter.getDeleteQuery(conf,con,metadata);
	else if(queryType==UPDATE)
	  return adapter.getUpdateQuery(conf,con,metadata);
	// For example, a wrapper built with 400 throws with the message "400".
	throw new UnrecognizedOperationException(String.valueOf(queryType));
  }
}
