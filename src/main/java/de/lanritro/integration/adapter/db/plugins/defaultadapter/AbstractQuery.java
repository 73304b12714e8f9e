/*
 * Shared base for batched write queries on one table. The constructor loads the table metadata if
 * needed and copies its update and key columns. For each row, addField files the values by column,
 * a subclass's setParameters binds them, and add appends the row to a batch on a statement
 * prepared lazily from sql. execute runs the whole batch and returns the summed row count. cleanup
 * empties the per-row values so the same statement can take the next row, and close releases the
 * statement.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.Xlink;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.metadata.Column;
import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.metadata.MetaDataLoader;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class AbstractQuery implements Query {
  
private static Logger logger = Logger.getLogger(Xlink.class);

  private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

  private List<Column> updateColumns;

  private List<Column> keyColumns;

  private String tableName = null;

  /**
   * SQL text that a subclass must set before the first add, because that call prepares the
   * statement from it.
   */
  protected String sql;

  private transient Connection conn = null;

  private PreparedStatement prepstmt = null;

  private StatementParameterSetter setter = null;

  /**
   * Values for the current row, keyed by column. addField fills this map and cleanup empties it.
   */
  private Map<Column, de.lanritro.integration.adapter.db.plugins.api.Field> updateFields;

  private Map<Column, de.lanritro.integration.adapter.db.plugins.api.Field> keyFields;

  protected AbstractQuery() {
  	updateColumns = new Vector<Column>();
  	keyColumns =  new Vector<Column>();
  	updateFields = new Hashtable<Column, de.lanritro.integration.adapter.db.plugins.api.Field>();
  	keyFields = new Hashtable<Column, de.lanritro.integration.adapter.db.plugins.api.Field>();
  }
  
  protected AbstractQuery(Connection conn, MetaData metadata, StatementParameterSetter setter) throws SQLException {
		this();
    if (conn == null || metadata == null || setter == null) {
      throw new NullPointerException("AbstractQuery constructor.");
    }
    this.conn = conn;
    this.setter = setter;
    tableName = metadata.getTableName();
    // Unloaded metadata is loaded here through the connection, so the column lists copied below
    // are filled.
    if (!metadata.isLoaded()) {
      MetaDataLoader.getInstance().load(conn, metadata);
    }

    Iterator<Column> it = metadata.getUpdateColumns();
    while (it.hasNext()) {
      updateColumns.add(it.next());
    }
    
    it = metadata.getKeyColumns();
    while (it.hasNext()) {
      keyColumns.add(it.next());
    }
  }

  protected StatementParameterSetter getSetter() {
    return setter;
  }

  protected String getTableName() {
    return tableName;
  }

  protected Connection getConnection() {
    return conn;
  }

  protected PreparedStatement getStatement() {
    return prepstmt;
  }

  protected void setStatement(PreparedStatement stmt) {
    prepstmt = stmt;
  }

  protected List<Column> getKeyColumns() {
    return keyColumns;
  }

  protected List<Column> getUpdateColumns() {
    return updateColumns;
  }

  /**
   * Tries key values first when keyField is set, then update values. The lookup uses a new Column
   * built from the id, so it depends on Column equality matching the stored keys.
   */
  protected Field getField(String columnid, boolean keyField) {
    Column col = new Column(columnid);
    Field f = null;

    if (keyField)
      f = (Field) keyFields.get(col);
    
    if (f == null) {
      f = (Field) updateFields.get(col);
    }

    // no value supplied for this column: fall back to an empty field
    if (f == null) {
    
      try {
        // getColumnMetaData returns null instead of throwing when no column matches, so this empty
        // field can carry a null column.
        f = new Field(getColumnMetaData(columnid), null, "", false);
      } catch (XQLException e) {
        logger.warn("No column metadata found for: "+columnid+", using empty.");
        f = new Field(col, null, "", false);
      }
    }

    return f;
  }

  public void cleanup() throws SQLException {
    updateFields.clear();
    keyFields.clear();
  }

  /**
   * A key field always goes to the key values. A non-key field goes to the update values if its
   * column is an update column, otherwise to the key values if it is a key column, and is dropped
   * if it is neither. A later field for the same column replaces the earlier one.
   */
  public void addField(de.lanritro.integration.adapter.db.plugins.api.Field field) throws XQLException {
    if (field.isKeyField())
      keyFields.put(field.getColumn(), field);
    else {
      if (updateColumns.contains(field.getColumn())) {
        updateFields.put(field.getColumn(), field);
      } else {
        if (keyColumns.contains(field.getColumn()))
          keyFields.put(field.getColumn(), field);
      }
    }
  }

  public void close() throws SQLException {
    if (prepstmt != null) {
      prepstmt.close();
    }
  }

  /**
   * At least one add must come first, because the statement is only created there.
   */
  public int execute() throws SQLException, XQLException {
    return executeBatch();
  }


  /**
   * The statement is prepared once and reused for every row. Values from the previous row stay in
   * place unless cleanup has run.
   */
  public void add() throws SQLException, XQLException {
    if (getStatement() == null) {
      logger.debug("creating SQL statement using: " + sql);
      setStatement(getConnection().prepareStatement(sql));
    }
    logger.debug("filling in Parameters");
    setParameters();
    logger.debug("adding to Batch");
    getStatement().addBatch();
  }

  protected abstract void setParameters() throws SQLException, XQLException;

  @Override
	protected void finalize() throws Throwable {
		try {
			close();
		} catch (SQLException e) {
		}
	}
  
  /**
   * Update columns are searched before key columns, with names matched ignoring case, so a name in
   * both lists yields the update column. An unknown id logs a warning and returns null.
   */
  public Column getColumnMetaData(String id) throws XQLException {

    Column col;

    Iterator<Column> it = updateColumns.iterator();
    while (it.hasNext()) {
      col = it.next();
      if (col.getName().equalsIgnoreCase(id))
        return col;
    }
    it = keyColumns.iterator();
    while (it.hasNext()) {
      col = it.next();
      if (col.getName().equalsIgnoreCase(id))
        return col;
    }

    logger.warn(MessageFormat.format(bundle.getString("xlink_unrecognized_column"), new Object[] {id}));
    return null;

  }

  protected int executeStoredStatement() throws SQLException {
    logger.debug("executing statement");
    long start = System.currentTimeMillis();
    int ret = getStatement().executeUpdate();
    long end = System.currentTimeMillis();
    logger.debug("statement executed in " + (end - start) + " ms affecting " + ret + " rows.");
    return ret;
  }

  protected int executeBatch() throws SQLException {
    logger.debug("executing statement");
    long start = System.currentTimeMillis();
    // Adds up the per-row counts; for example {1, 1, 0} gives 2. Driver codes such as
    // Statement.SUCCESS_NO_INFO, which is -2, are added as they are.
    int[] rets = getStatement().executeBatch();
    int ret = 0;
    for (int i = 0; i < rets.length; i++) {
      ret += rets[i];
    }
    long end = System.currentTimeMillis();
    logger.debug("statement executed in " + (end - start) + " ms affecting " + ret + " rows.");
    return ret;
  }
  
  @Override
  public String toString() {
  	
  	StringBuffer buffer = new StringBuffer(getClass().getName());
  	buffer.append(": ["+tableName+"] ");
  	buffer.append(" Columns: ");
  	buffer.append(updateColumns);
  	buffer.append(keyColumns);
  	buffer.append(" Fields: ");
  	buffer.append(updateFields);
  	buffer.append(keyFields);
  	return buffer.toString();
  }

	
}
