package de.lanritro.integration.engine.bean;

import de.lanritro.integration.server.Keywords;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The embedded OpenEJB container of the EJB tests: it deploys the beans of every
 * META-INF/ejb-jar.xml on the class path, under the JNDI names x4.instanceName + ejb-name
 * (Keywords.IXENGINEEJB, Keywords.IXCLIENTEJB).
 */
public class EJBContainer {

	/** JNDI environment of the container and its clients in this JVM */
	public static Properties environment() {
		Properties p = new Properties();
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		p.put("openejb.jndiname.format", Keywords.INSTANCENAME + "{ejbName}");
		// a stateful container that holds one bean in memory: a second passivates the first; the
		// cache is checked at every return of a bean, not every minute
		p.put("x4Stateful", "new://Container?type=STATEFUL");
		p.put("x4Stateful.Capacity", "2");
		p.put("x4Stateful.BulkPassivate", "1");
		p.put("x4Stateful.Frequency", "0");
		p.put("x4Stateful.Passivator", UserTransactionPassivater.class.getName());
		// the test database (.ci/run) as a DataSource whose connections join the bean's transaction
		p.put("X4DB", "new://Resource?type=DataSource");
		p.put("X4DB.JdbcDriver", "org.postgresql.Driver");
		p.put("X4DB.JdbcUrl", "jdbc:postgresql://127.0.0.1:5432/x4test");
		p.put("X4DB.UserName", "x4test");
		p.put("X4DB.Password", "x4test");
		p.put("X4DB.JtaManaged", "true");
		return p;
	}

	/** Starts the container (once per JVM) and returns its JNDI context. */
	public static Context start() throws NamingException {
		// java: names (the beans' java:comp) are the container's, before the Jetty JNDI that
		// jetty-jndi's jndi.properties names on the test class path
		System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.openejb.core.ivm.naming");
		return new InitialContext(environment());
	}
}
