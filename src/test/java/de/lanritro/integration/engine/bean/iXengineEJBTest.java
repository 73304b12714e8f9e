package de.lanritro.integration.engine.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.lanritro.integration.engine.debug.api.InitResult;
import de.lanritro.integration.engine.debug.api.StepResult;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.StringWriter;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * iXengineEJB in the embedded container, through its home and remote as iXengineEJBTestClient
 * calls them, on processes of the test repository (user 10).
 */
public class iXengineEJBTest {

	private static iXengineEJBHome home;

	@BeforeClass
	public static void startContainer() throws Exception {
		Context ctx = EJBContainer.start();
		home = (iXengineEJBHome) PortableRemoteObject.narrow(ctx.lookup(Keywords.IXENGINEEJB), iXengineEJBHome.class);
	}

	@Test
	public void runsAWorkflow() throws Exception {
		iXengineEJBRemote bean = home.create();
		assertTrue(bean.initEngine("10", "ejb/echo.wrf", 1801L, null, "Hello EJB", null, 0));
		assertTrue(bean.execute());
		assertFalse(bean.isRunning());
		assertEquals("Hello EJB", ((X4Document) bean.getEndResult()).getAsString());
		assertEquals(1, bean.getEndStatus());
		assertNotNull(bean.getEngineStatus());
		bean.remove();
		try {
			bean.getEndStatus();
			fail("a removed bean");
		} catch (NoSuchObjectException expected) {
		}
	}

	@Test
	public void aMissingProcessFailsInit() throws Exception {
		iXengineEJBRemote bean = home.create();
		assertFalse(bean.initEngine("10", "nothing.wrf", 1802L, null, null, null, 0));
		assertNotNull(bean.getEngineInitErrorMsg());
		bean.remove();
	}

	@Test
	public void passivatedBeanRunsAfterActivation() throws Exception {
		StringWriter log = new StringWriter();
		Logger beanLogger = Logger.getLogger(iXengineEJB.class);
		beanLogger.setLevel(Level.DEBUG);
		beanLogger.addAppender(new WriterAppender(new SimpleLayout(), log));
		iXengineEJBRemote first = home.create();
		assertTrue(first.initEngine("10", "ejb/echo.wrf", 1803L, null, "kept", null, 0));
		// the container holds one bean: the second passivates the first, the next call activates it
		iXengineEJBRemote second = home.create();
		assertTrue(second.initEngine("10", "ejb/echo.wrf", 1804L, null, "other", null, 0));
		assertTrue(first.execute());
		assertEquals("kept", ((X4Document) first.getEndResult()).getAsString());
		first.remove();
		second.remove();
		assertTrue(log.toString(), log.toString().contains("ejbPassivate() was OK."));
		assertTrue(log.toString(), log.toString().contains("ejbActivate() was OK."));
	}

	@Test
	public void debugStepsThroughDebugProxy() throws Exception {
		iXengineEJBRemote bean = home.create();
		InitResult start = bean.startDebug("10", "outer.wrf", "outer.wrf", "0");
		assertNotNull(start.getNextAction());
		StepResult into = bean.stepInto();
		assertTrue(String.valueOf(into), String.valueOf(into.getNextAction()).contains("branch.wrf"));
		bean.cancel();
		bean.remove();
	}

	@Test
	public void debugCallsNeedAStart() throws Exception {
		iXengineEJBRemote bean = home.create();
		try {
			bean.stepOver();
			fail("no debug session");
		} catch (RemoteException expected) {
		}
	}
}
