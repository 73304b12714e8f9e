/*
 * Runs ldapsnmp/ldap.wrf against an in-memory UnboundID directory on the loopback port 33389.
 * Before each test, the directory is rebuilt so it holds the root dc=x4,dc=test, ou=people and
 * three people (anna, bert and dora), each with the description "old". Each test passes a command
 * list as the process input, reads action 1's status and result, and checks the directory itself
 * to see which commands took effect. Names in the commands and in the result DNs are relative to
 * the context root.
 */
package de.lanritro.integration.adapter.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.net.InetAddress;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The Ldap adapter in a process (ldapsnmp/ldap.wrf) against UnboundID's in-memory directory
 * server on 33389, whose context root dc=x4,dc=test ldap.xml names.
 */
public class LdapTest {

	/**
	 * One server for the whole class; its content is reset in fillDirectory.
	 */
	private static InMemoryDirectoryServer server;

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=x4,dc=test");
		// The bind DN and password the adapter logs in with.
		config.addAdditionalBindCredentials("cn=admin,dc=x4,dc=test", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 33389, null));
		server = new InMemoryDirectoryServer(config);
		server.startListening();
	}

	@AfterClass
	public static void stopDirectory() {
		server.shutDown(true);
	}

	@Before
	public void fillDirectory() throws Exception {
		// Clearing first and adding the parents before their children keeps every test on the same
		// starting tree, whatever an earlier test changed.
		server.clear();
		server.add("dn: dc=x4,dc=test", "objectClass: top", "objectClass: domain", "dc: x4");
		server.add("dn: ou=people,dc=x4,dc=test", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		String[][] people = { { "anna", "Berg" }, { "bert", "Brandt" }, { "dora", "Dietz" } };
		for (int i = 0; i < people.length; i++)
			server.add("dn: cn=" + people[i][0] + ",ou=people,dc=x4,dc=test", "objectClass: inetOrgPerson", "cn: " + people[i][0], "sn: " + people[i][1],
					"description: old");
	}

	private static WorkflowRun run(String input) {
		return new WorkflowRun("ldapsnmp/ldap.wrf", input);
	}

	/**
	 * Status of action 1: 1 for success, 2 or 3 for a compare match or mismatch, and -1 for an
	 * error.
	 */
	private static int status(WorkflowRun run) throws Exception {
		return Integer.parseInt(run.actionFile("status", 1));
	}

	private static String sn(String cn) throws Exception {
		return server.getEntry("cn=" + cn + ",ou=people,dc=x4,dc=test").getAttributeValue("sn");
	}

	@Test
	public void commandsChangeTheDirectoryAndTheLastSearchIsTheResult() throws Exception {
		// Commands run in order, and only the last search becomes the result. After carl is added,
		// bert is renamed to berta and dora is deleted, that search finds anna, carl and berta.
		WorkflowRun run = run("<ldap><search><name>ou=people</name><filter>(cn=*)</filter></search>"
				+ "<add><name>cn=carl,ou=people</name><attributes><objectClass>inetOrgPerson</objectClass><cn>carl</cn><sn>Claus</sn></attributes></add>"
				+ "<modify><name>cn=anna,ou=people</name><replace><sn>Bach</sn></replace><add><mail>anna@x4.test</mail></add>"
				+ "<remove><description>old</description></remove></modify>"
				+ "<modifyDN-RDN><oldName>cn=bert,ou=people</oldName><newName>cn=berta,ou=people</newName></modifyDN-RDN>"
				+ "<delete><name>cn=dora,ou=people</name></delete>"
				+ "<search><name>ou=people</name><filter>(objectClass=inetOrgPerson)</filter><controls><attributes>sn,mail</attributes></controls></search></ldap>");

		assertEquals(1, status(run));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		// The result root repeats the filter and requested attributes of the search that produced
		// it.
		assertEquals("(objectClass=inetOrgPerson)", result.valueOf("/ldap/@filter"));
		assertEquals("sn,mail", result.valueOf("/ldap/@attributes"));
		assertEquals("3", result.valueOf("count(/ldap/entry)"));
		// Entry DNs are written relative to dc=x4,dc=test.
		assertEquals("Bach", result.valueOf("/ldap/entry[@dn='cn=anna,ou=people']/sn"));
		assertEquals("anna@x4.test", result.valueOf("/ldap/entry[@dn='cn=anna,ou=people']/mail"));
		assertEquals("Claus", result.valueOf("/ldap/entry[@dn='cn=carl,ou=people']/sn"));
		assertEquals("Brandt", result.valueOf("/ldap/entry[@dn='cn=berta,ou=people']/sn"));
		// The remove of description=old took effect on the server.
		assertNull(server.getEntry("cn=anna,ou=people,dc=x4,dc=test").getAttributeValue("description"));
		assertNull(server.getEntry("cn=dora,ou=people,dc=x4,dc=test"));
	}

	@Test
	public void compareGivesStatus2OnAMatchAnd3OtherwiseAndNoResultText() throws Exception {
		WorkflowRun match = run("<ldap><compare><name>ou=people</name><attributes><cn>anna</cn><sn>Berg</sn></attributes></compare></ldap>");
		// Both cn and sn match, giving status 2 and no result text.
		assertEquals(2, status(match));
		assertEquals("No result.", match.actionFile("result", 1));

		// the value is escaped: B* is no wildcard
		WorkflowRun differ = run("<ldap><compare><name>ou=people</name><attributes><cn>anna</cn><sn>B*</sn></attributes></compare></ldap>");
		assertEquals(3, status(differ));
	}

	@Test
	public void searchesWithoutHitsAndFromTheContextRoot() throws Exception {
		WorkflowRun none = run("<ldap><search><name>ou=people</name><filter>(cn=nobody)</filter></search></ldap>");
		assertEquals(1, status(none));
		Document result = DocumentHelper.parseText(none.actionFile("result", 1));
		assertEquals("ou=people", result.valueOf("/ldap/@name"));
		// No hit yields an empty ldap element that still carries the name.
		assertEquals("0", result.valueOf("count(/ldap/*)"));

		// without a name the search starts at the context root; the DN is relative to it
		WorkflowRun root = run("<ldap><search><filter>(sn=Berg)</filter><controls><scope>subtree</scope></controls></search></ldap>");
		result = DocumentHelper.parseText(root.actionFile("result", 1));
		assertEquals("subtree", result.valueOf("/ldap/@scope"));
		assertEquals("cn=anna,ou=people", result.valueOf("/ldap/entry/@dn"));
	}

	@Test
	public void failuresGiveTheErrorStatus() throws Exception {
		// a failed modify is undone, and the commands after it don't run
		WorkflowRun modify = run("<ldap><modify><name>cn=anna,ou=people</name><replace><sn>Bach</sn></replace><remove><description>new</description></remove></modify>"
				+ "<delete><name>cn=dora,ou=people</name></delete></ldap>");
		assertEquals(-1, status(modify));
		assertEquals("Berg", sn("anna"));
		assertNotNull(server.getEntry("cn=dora,ou=people,dc=x4,dc=test"));

		// any other failing command ends the run
		WorkflowRun add = run("<ldap><add><name>cn=anna,ou=people</name><attributes><objectClass>inetOrgPerson</objectClass><cn>anna</cn><sn>Bach</sn></attributes></add>"
				+ "<delete><name>cn=bert,ou=people</name></delete></ldap>");
		assertEquals(-1, status(add));
		assertEquals("No result.", add.actionFile("result", 1));
		assertNotNull(server.getEntry("cn=bert,ou=people,dc=x4,dc=test"));

		// Input that is not an XML command list is also an error.
		WorkflowRun text = run("no commands");
		assertEquals(-1, status(text));
	}
}
