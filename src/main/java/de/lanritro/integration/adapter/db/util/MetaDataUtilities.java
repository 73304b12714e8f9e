/*
 * Obtains column metadata for a query without fetching rows. QueryInterpreter extracts the select
 * list and table list, and the rebuilt query gets the always-false condition WHERE (1=2).
 */
package de.lanritro.integration.adapter.db.util;

import de.lanritro.integration.adapter.db.util.sqlparser.QueryInterpreter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class MetaDataUtilities
{
    private static String getQueryforEmptyRS(String qry) throws XQLQueryInterpreterException
    {
        QueryInterpreter qi = new QueryInterpreter(qry);
        // For example, select list "a, b" and table list "t" give "SELECT a, b FROM t WHERE
        // (1=2)". No other clause of the original query is carried over.
        String tmpsql = "SELECT " + qi.getSelectList() + " FROM " + qi.getTableList(null) + " WHERE (1=2)";
        return tmpsql;
    }
    
    public static ResultSetMetaData getRSMetaData(Statement stmt,String qry) throws XQLQueryInterpreterException,SQLException
    {
        String sql2 = getQueryforEmptyRS(qry);
        // The statement is executed as given and remains the caller's to manage.
        ResultSet rs = stmt.executeQuery(sql2);
        ResultSetMetaData rsmeta = rs.getMetaData();   
        
        return rsmeta;
    }
}
