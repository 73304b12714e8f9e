/*
 * Plugs PostgreSQL-specific value reading and parameter binding into the default adapter: each
 * call builds a new reader or setter from the given configuration, and all other behaviour is
 * inherited from DefaultAdapter.
 */
package de.lanritro.integration.adapter.db.plugins.postgresql;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.plugins.api.StatementParameterSetter;
import de.lanritro.integration.adapter.db.plugins.api.ValueReader;
import de.lanritro.integration.adapter.db.plugins.defaultadapter.DefaultAdapter;

import java.sql.SQLException;

public class PostgreSQLAdapter extends DefaultAdapter{

	public ValueReader getValueReader(Configuration conf) throws SQLException {
		return new PostgreSQLValueReader(conf);
	}

    public StatementParameterSetter getParameterSetter(Configuration conf) throws SQLException {
        return new PostgreSQLParameterSetter(conf);
    }
    
}
