/*
 * Builds and binds a DELETE for one table from the metadata exposed by AbstractQuery. The
 * constructor hands the connection, metadata and setter to the superclass and then composes sql
 * from the key columns. setParameters later binds each key field to the placeholder at the same
 * position. cleanup runs the superclass cleanup and then closes the statement if one exists.
 */
package de.lanritro.integration.adapter.db.plugins.defaultadapter;

import de.lanritro.integration.adapter.db.Xlink;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.metadata.Column;
import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Implementation of DELETE statement.
 */
public class DeleteQuery extends AbstractQuery {

	private static final Logger logger = Logger.getLogger(Xlink.class);
	
	public DeleteQuery(Connection conn, MetaData metadata,
			StatementParameterSetter setter) throws SQLException {
		super(conn, metadata, setter);
		// Must follow super(...), because the table name and key columns are read from the
		// superclass.
		setSQL();
	}

	@Override
	public void cleanup() throws SQLException {
		super.cleanup();
		if (super.getStatement() != null){
            super.getStatement().close();
		}
	}
	
	private void setSQL(){
        // Table ORDERS with keys ID and POS gives "DELETE FROM ORDERS WHERE ID=? AND POS=?"; with
        // no key columns the WHERE clause is left out.
        StringBuffer buff = new StringBuffer("DELETE FROM " + super.getTableName());
        if (super.getKeyColumns().size() == 0) {
        	this.sql = buff.toString();
            return;
        }
        buff.append(" WHERE ");
        for (int i=0; i<super.getKeyColumns().size();i++) {
            if (i == 0) {
                buff.append(((Column) super.getKeyColumns().get(i)).getName() + "=?");
            } else{
                buff.append(" AND " + ((Column) super.getKeyColumns().get(i)).getName() + "=?");
            }
        }
        this.sql = buff.toString();
	}

	/**
	 * In the case of Delete only key fields are interesting and relevant in the SQLStatement
	 */
	public void setParameters() throws SQLException, XQLException {
		//set key parameters
		for (int i = 0; i < super.getKeyColumns().size(); i++){
			// JDBC indexes start at 1, so index i+1 lines up with the i-th "=?" that setSQL wrote
			// in the same key-list order.
			super.getSetter().setParameter(super.getStatement(), i+1,super.getField(((Column) super.getKeyColumns().get(i)).getName(), true));	
		}
	}

}
