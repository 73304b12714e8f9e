package de.lanritro.integration.engine.client_ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.lanritro.integration.adapter.db.TestDatabase;
import de.lanritro.integration.engine.bean.EJBContainer;
import de.lanritro.integration.server.Keywords;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * iXClientEJB in the embedded container, through its home and remote, on the local PostgreSQL
 * (.ci/run) with the connection document src/test/resources/repository/10/ejb/pg.cs.
 */
public class iXClientEJBTest {

	private static iXClientEJBHome home;

	@BeforeClass
	public static void startContainer() throws Exception {
		TestDatabase.execute("x4test", "DROP TABLE IF EXISTS ejb_item; CREATE TABLE ejb_item (id INTEGER, name VARCHAR(20));"
				+ " INSERT INTO ejb_item VALUES (1, 'Bolt'), (2, 'Nut')");
		home = (iXClientEJBHome) PortableRemoteObject.narrow(EJBContainer.start().lookup(Keywords.IXCLIENTEJB), iXClientEJBHome.class);
	}

	@AfterClass
	public static void dropTable() throws Exception {
		TestDatabase.execute("x4test", "DROP TABLE ejb_item");
	}

	@Test
	public void connectionSchemaAndQuery() throws Exception {
		iXClientEJBRemote client = home.create();
		client.initBean("10");
		assertTrue(client.testConnection("ejb/pg.cs"));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Data><ejb_item><id/><name/></ejb_item></Data>\n",
				client.getSchema("ejb/pg.cs", "SELECT id, name FROM ejb_item"));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Data><ejb_item><name>Nut</name></ejb_item></Data>",
				client.getDataWithQuery("ejb/pg.cs", "<q>&lt;sql&gt;SELECT name FROM ejb_item WHERE id=2&lt;/sql&gt;</q>"));
		client.remove();
	}

	@Test
	public void theUserOfInitBeanStaysWithItsBean() throws Exception {
		iXClientEJBRemote client = home.create();
		client.initBean("10");
		iXClientEJBRemote other = home.create();
		// without initBean the bean reads the connection document of no user
		assertFalse(other.testConnection("ejb/pg.cs"));
		assertTrue(client.testConnection("ejb/pg.cs"));
		try {
			client.getDataWithQuery("ejb/pg.cs", "<q>SELECT name FROM ejb_item</q>");
			fail("a query text that is no XML");
		} catch (RemoteException expected) {
		}
		client.remove();
		other.remove();
	}
}
