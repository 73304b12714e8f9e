/*
 * Contract for running a statement on a connection the caller supplies and emitting its results to
 * a SAX handler, returning a count; SelectStatementExecutor returns the number of rows written.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.adapter.db.plugins.api.ValueReader;

import java.sql.Connection;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public interface StatementExecutor
{
	public int execute(Connection conn, ContentHandler chandler,ValueReader vreader,int fetchsize,int beginwith,String dateformat,Attributes atts) throws SAXException;
}
