/*
 * Builds and binds an UPDATE that sets the table's update columns on the rows matched by its key
 * columns. The constructor passes its arguments to AbstractQuery and composes sql. setParameters
 * binds the update fields first and the key fields after them, in the same order as the
 * placeholders in sql. cleanup runs the superclass cleanup and then closes the statement if
 * present.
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
 * Implementation of UPDATE query.
 */
public class UpdateQuery extends AbstractQuery {
	
	private static final Logger logger = Logger.getLogger(Xlink.class);
	
	public UpdateQuery(Connection conn, MetaData metadata,
			StatementParameterSetter setter) throws SQLException {
		super(conn, metadata, setter);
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
        // Table T with update columns A and B and key ID gives "UPDATE T SET A=?,B=? WHERE ID=?";
        // the statement is composed only when both lists are non-empty.
        StringBuffer buff = new StringBuffer("UPDATE " + super.getTableName() + " SET ");
        if ((super.getUpdateColumns().size() == 0) || (super.getKeyColumns().size() == 0)) {
            return;
        }
        for (int i=0; i<super.getUpdateColumns().size(); i++) {
            if (i == 0) {
                buff.append(((Column) super.getUpdateColumns().get(i)).getName() + "=?");
            } else{
                buff.append("," + ((Column) super.getUpdateColumns().get(i)).getName() + "=?");
            }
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

	@Override
	public void setParameters() throws SQLException, XQLException {
		int i=0;
		for (i=0; i<super.getUpdateColumns().size(); i++) {
			super.getSetter().setParameter(super.getStatement(),i+1,this.getField(((Column) super.getUpdateColumns().get(i)).getName(), false));
		}
		for (int j=0; j<super.getKeyColumns().size(); j++){
			// After the first loop, i equals the number of update columns, so with two update
			// columns the first key binds at index 3, its "?" after WHERE.
			super.getSetter().setParameter(super.getStatement(),i+j+1,getField(((Column) super.getKeyColumns().get(j)).getName(), true));
		}
	}

}
