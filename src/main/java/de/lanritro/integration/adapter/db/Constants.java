/*
 * Shared string names for the database adapter: configuration parameter keys, XML element names,
 * and the collection and document id under which Xlink reads the global iXlink.xml configuration.
 */
package de.lanritro.integration.adapter.db;

public interface Constants
{
  /**
   * AKTE and DATA hold the same value, so code that compares against either one matches the same
   * element name.
   */
  public static final String AKTE        = "Data";
  public static final String STATUS      = "status";
  public static final String INSERT      = "insert";
  public static final String DELETE      = "delete";
  public static final String UPDATE      = "update";
  public static final String SELECT      = "select";
  public static final String UNKNOWN     = "unknown";
  public static final String MODULE_NAME = "iXlink[iXlink]";
  public static final String iXlinkxmlID = "iXlink.xml";
  /**
   * Collection id that is paired with iXlinkxmlID whenever Xlink reads the global adapter
   * configuration from the document store.
   */
  public static final String ADM_COLL    = "0";
  public static final String DBPARSER    = "DBParser";
  /**
   * Element name that XlinkHelper gives to every command root before the input reaches DBFilter.
   */
  public static final String QUERY       = "command";
  public static final String CALLABLESTATEMENT = "callablestatement";
  public static final String STATEMENT   = "statement";
  public static final String RESULTTAG   = "resulttag";
  public static final String DATEFORMAT  = "dateformat";
  public static final String DATA        = "Data";
  public static final String ROWSET      = "Rowset";
  public static final String ROW         = "Row";
  public static final String ENCODING    = "encoding";
  public static final String COLUMNS     = "Columns";
  public static final String KEYCOLUMNS  = "KeyColumns";
  public static final String SOURCE      = "source";
  /**
   * Xlink copies this parameter into the merged configuration, where it overrides the
   * configuration object's value.
   */
  public static final String AUTOCOMMIT  = "autocommit";
  public static final String INTRANSACTION   = "intransaction";
  public static final String FETCHSIZE   = "fetchsize";
  public static final String BEGINWITH   = "beginwith";
  public static final String VALIDATE    = "validate";
  public static final String KEYCOLUMNFIELD = "keycolumnfield";
  public static final String USECURSOR   = "usecursor";
}
