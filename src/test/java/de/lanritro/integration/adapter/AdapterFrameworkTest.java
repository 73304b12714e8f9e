package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.AdapterRuns.result;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static de.lanritro.integration.adapter.AdapterRuns.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.StringWriter;

import org.junit.Test;

/**
 * The rules of iXadMan and iXroute: action lookup, parameter binding, old and new framework,
 * the route service, placeholders.
 */
public class AdapterFrameworkTest {

	@Test
	public void actionsAreLookedUpByName() throws Exception {
		StringWriter log = new StringWriter();
		WorkflowRun run = run("lookup", "Hello", "de.lanritro.integration.adapter.core.ActionExecutor", log);
		assertEquals(-1, status(run, 1)); // HexAdapter has two actions and none is given
		assertTrue(log.toString().contains("(501) unable to locate action method for empty action."));
		assertEquals(-1, status(run, 2));
		assertTrue(log.toString().contains("unable to call action method donope."));
		assertEquals("HeLo", result(run, 3)); // DEFAULT: the only action of Replace
		assertEquals("48656c6c6f", result(run, 4)); // ENCODE finds doEncode
	}

	@Test
	public void configurationIsFoundAndItsParametersOverriddenAndConverted() throws Exception {
		WorkflowRun run = run("binding", "Hi");
		assertEquals("SGk=\r\n", result(run, 1)); // chunk="true" from the configuration
		assertEquals("SGk=", result(run, 2)); // chunk="false" from the action
		assertEquals("SGk=\r\n", result(run, 3)); // an empty action keeps the configured one
		assertEquals("SGk=\r\n", result(run, 4)); // the configuration named xstore://adapters/base64chunk.xml
	}

	@Test
	public void oldAdaptersRunAsTheyAreNewOnesByAction() throws Exception {
		StringWriter log = new StringWriter();
		WorkflowRun run = run("frameworks", "Hi", "de.lanritro.integration.adapter.XadMan", log);
		assertEquals(1, status(run, 1)); // XadManInterface: the action means nothing to it
		assertEquals(-1, status(run, 2)); // core.Adapter: there is no doNone
		assertEquals(-1, status(run, 3));
		assertTrue(log.toString().contains("Adapter java.lang.Object does not implement the XadMan interface"));
		assertEquals(-1, status(run, 4)); // no such class
		assertEquals(-1, status(run, 5)); // the configuration names no class
	}

	@Test
	public void placeholdersAreReplacedInActionAndConfiguration() throws Exception {
		WorkflowRun run = run("placeholders", "Hello");
		assertEquals("He10/1o", result(run, 1)); // ${USER_ID}/${ACTION_ID}
		assertTrue(result(run, 2).startsWith("E1=")); // the URL holds ${USER_COLLECTION}
	}

	@Test
	public void routeRunsTheServiceOfItsConfiguration() throws Exception {
		WorkflowRun run = run("route", "Hi");
		String list = result(run, 1); // filter "nothing.*;e?ror*.prop*"
		assertTrue(list.contains(">errors.properties</file></list>"));
		assertEquals(1, list.split("<file ").length - 1);
		assertEquals(-1, status(run, 2)); // type Nope: no service iXrouteNope
		assertEquals(0, status(run, 3)); // filter "*.xml": nothing
		assertTrue(result(run, 3).endsWith("<list/>"));
	}
}
