/*
 * Builds and binds an INSERT over the table's update columns. The constructor passes its arguments
 * to AbstractQuery and then composes sql. setParameters binds each update column's field to the
 * "?" at the same position in the list, and cleanup only delegates to the superclass.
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
 * Implementation of INSERT query.
 */
public class InsertQuery extends AbstractQuery {
	
	private static final Logger logger = Logger.getLogger(Xlink.class);
	
	public InsertQuery(Connection conn, MetaData metadata,
			StatementParameterSetter setter) throws SQLException {
		super(conn,metadata,setter);
		// Must follow super(...), because the table name and update columns come from the
		// superclass.
		setSQL();
	}
	
	public void cleanup() throws SQLException {
		super.cleanup();
	}
	
	private void setSQL(){
        // Table T with update columns A, B and C gives "INSERT INTO T (A,B,C) VALUES (?,?,?)";
        // both loops walk the same list, so column and placeholder counts always match.
        StringBuffer buff = new StringBuffer("INSERT INTO " + super.getTableName() + " (");
        if (super.getUpdateColumns().size() == 0) {
            return;
        }
        for (int i=0; i<super.getUpdateColumns().size(); i++) {
            if (i == 0)
                buff.append(((Column) super.getUpdateColumns().get(i)).getName());
            else 
                buff.append("," + ((Column) super.getUpdateColumns().get(i)).getName());
        }
        buff.append(") VALUES (");
        for (int i=0; i<super.getUpdateColumns().size(); i++) {
            if (i == 0)
                buff.append("?");
            else
                buff.append(",?");
        }
        buff.append(")");
        this.sql = buff.toString();
	}

	@Override
	protected void setParameters() throws SQLException, XQLException {
		for (int i=0; i<super.getUpdateColumns().size(); i++) {
			// Index i+1 matches the i-th placeholder; false is passed for these non-key columns,
			// while the key binding in DeleteQuery passes true.
			super.getSetter().setParameter(super.getStatement(),i+1,this.getField(((Column) super.getUpdateColumns().get(i)).getName(), false));
		}
	}
}
