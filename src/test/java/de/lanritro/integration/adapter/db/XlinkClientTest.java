/*
 * Loads the test data with xlink.sql once, initialises the bean for user 10, then calls its query,
 * schema and connection methods with connection documents named by repository path.
 */
package de.lanritro.integration.adapter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.lanritro.integration.engine.client_ee.iXClientNoEJB;

import java.rmi.RemoteException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client methods of Xlink (query, schema, connection test) as the container-free client bean
 * calls them for user 10, with the connection documents of src/test/resources/repository/10/db.
 */
public class XlinkClientTest {

	/**
	 * One client shared by all tests; initBean has to run before any call, hence the class setup.
	 */
	private static iXClientNoEJB client = new iXClientNoEJB();

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.runScript("x4test", "src/test/resources/repository/10/db/xlink.sql");
		client.initBean("10");
	}

	@Test
	public void queryGivesTheRows() throws Exception {
		// the query's text is the command element
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Data><item><name>Washer</name></item></Data>",
				client.getDataWithQuery("db/pg.cs", "<q>&lt;sql&gt;SELECT name FROM item WHERE id=2&lt;/sql&gt;</q>"));
		try {
			// Unescaped SQL is plain text inside q rather than an inner sql element, so the call
			// fails with a RemoteException.
			client.getDataWithQuery("db/pg.cs", "<q>SELECT name FROM item</q>");
			fail("a query text that is no XML");
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Wrong query format."));
		}
	}

	@Test
	public void schemaNamesTheColumns() throws Exception {
		// The schema lists each column as an empty element under the table name, and the returned
		// text ends with a newline, unlike the query result.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Data><item><id/><price/></item></Data>\n",
				client.getSchema("db/pg.cs", "SELECT id, price FROM item WHERE id > 2 ORDER BY id"));
	}

	@Test
	public void connectionTests() throws Exception {
		assertTrue(client.testConnection("db/pg.cs"));
		// The five-argument form takes the connection values directly; a wrong password gives
		// false rather than an exception, as does a missing connection document below.
		assertTrue(client.testConnection("x4test", "15", "jdbc:postgresql://127.0.0.1:5432/x4test", "x4test", "x4test"));
		assertFalse(client.testConnection("x4test", "15", "jdbc:postgresql://127.0.0.1:5432/x4test", "x4test", "wrong"));
		assertFalse(client.testConnection("db/nosuch.cs"));
	}
}
