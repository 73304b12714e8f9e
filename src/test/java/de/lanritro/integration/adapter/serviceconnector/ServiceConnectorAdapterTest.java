/*
 * Starts the embedded EJB container once, then saves a customer through the entity service by way
 * of two workflow processes and checks the serialized result of each. A request that names an
 * unknown JNDI name must end in status -1 with a not-found message. The last test uses the lookup
 * strategy directly: it gets remotes, saves a customer and reads it back, then expects a lookup of
 * an unknown name to throw EJBLookupException.
 */
package de.lanritro.integration.adapter.serviceconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.armax.entity.Customer;
import de.armax.service.EntityService;
import de.armax.service.EntityServiceHome;
import de.lanritro.integration.engine.WorkflowRun;
import de.lanritro.integration.engine.bean.EJBContainer;
import de.lanritro.integration.server.factory.ejb.lookup.EJBLookupException;
import de.lanritro.integration.server.factory.ejb.lookup.EJBLookupStrategy;
import de.lanritro.integration.server.factory.ejb.lookup.EJBLookupStrategyFactory;

import java.util.Hashtable;

import javax.naming.Context;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both ServiceConnectorAdapters in workflows (iXadMan) with EJBCommandExecutor, calling the
 * stand-in of the Armax entity service (stubs/, deployed by src/test/resources/META-INF/ejb-jar.xml)
 * in the embedded container, with the rules of src/test/resources/repository/10/ejb.
 */
public class ServiceConnectorAdapterTest {

	private static final String SERVICE = "X4ArmaxService";

	/**
	 * Builds a request that passes the JNDI name, home class and JNDI properties as attributes,
	 * with one EJB element calling save on a customer made from its entityId and child fields.
	 * name is inserted without escaping, so it must not contain markup characters.
	 */
	private static String request(String name) {
		return "<requests jndiName=\"" + SERVICE + "\" homeClass=\"" + EntityServiceHome.class.getName()
				+ "\" jndiProperties=\"java.naming.factory.initial=org.apache.openejb.core.LocalInitialContextFactory\">"
				+ "<EJB methodName=\"save\" id=\"saved\"><parameter><customer entityId=\"Customer\"><name>" + name
				+ "</name><city>Bonn</city></customer></parameter></EJB></requests>";
	}

	@BeforeClass
	public static void startContainer() throws Exception {
		// Must run before any WorkflowRun or lookup, since every test needs the deployed service.
		EJBContainer.start();
	}

	@Test
	public void bothAdaptersCallTheService() throws Exception {
		WorkflowRun run = new WorkflowRun("ejb/serviceconnector.wrf", request("Meier"));
		assertEquals("1", run.actionFile("status", 1));
		// the serialization rules write only the name of the saved customer
		assertTrue(run.result(), run.result().endsWith("<results><customer><name>Meier</name></customer></results>"));
		run = new WorkflowRun("ejb/serviceconnector-old.wrf", request("Schulz"));
		assertEquals("1", run.actionFile("status", 1));
		assertTrue(run.result(), run.result().endsWith("<results><customer><name>Schulz</name></customer></results>"));
	}

	@Test
	public void anUnknownServiceIsAnError() throws Exception {
		// SERVICE occurs only in the jndiName attribute, so replace changes just the name that is
		// looked up.
		WorkflowRun run = new WorkflowRun("ejb/serviceconnector.wrf", request("Meier").replace(SERVICE, "X4NoService"));
		assertEquals("-1", run.actionFile("status", 1));
		assertTrue(run.result(), run.result().contains("\"X4NoService\" not found"));
	}

	@Test
	public void lookupStrategyCreatesTheRemote() throws Exception {
		Hashtable env = new Hashtable();
		// The local context factory looks up beans in the embedded container of this JVM.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		EJBLookupStrategy strategy = EJBLookupStrategyFactory.createStrategy(SERVICE, env, EntityServiceHome.class);
		EntityService service = (EntityService) strategy.getRemote();
		Customer customer = (Customer) service.createNewObject("Customer", "c-1");
		service.save(customer);
		// the home is cached: a second remote sees what the first saved
		assertEquals("c-1", ((Customer) ((EntityService) strategy.getRemote()).get("c-1")).getOId());
		strategy.reset();
		// The expected exception returns early; reaching the throw after the catch means the
		// lookup succeeded, which fails the test.
		try {
			EJBLookupStrategyFactory.createStrategy("X4NoService", env, EntityServiceHome.class).getRemote();
		} catch (EJBLookupException expected) {
			return;
		}
		throw new AssertionError("no such service");
	}
}
