/*
 * Starts the embedded EJB container once for the class, after recreating the table ejb_tx in the
 * database x4test, and runs workflows through the engine bean created from the container's home.
 * Each run takes its own process id from nextPid, so the status files target/status.<pid>.<action>
 * of different runs never collide. The commit and rollback workflows are judged by their status
 * files and by the table's final rows. The workflow without action is judged by what it logs.
 */
package de.lanritro.integration.adapter.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.db.TestDatabase;
import de.lanritro.integration.engine.bean.EJBContainer;
import de.lanritro.integration.engine.bean.iXengineEJBHome;
import de.lanritro.integration.engine.bean.iXengineEJBRemote;
import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Module iXtransaction in workflows that iXengineEJB runs in the embedded container: the
 * container's UserTransaction around iXlink on the container's DataSource X4DB (the local
 * PostgreSQL of .ci/run).
 */
public class XtransactionTest {

	/**
	 * Shared by all tests. startContainer sets it before any test runs.
	 */
	private static iXengineEJBHome home;

	/**
	 * Starting from the clock gives file names that differ from those of earlier JVM runs. Each
	 * run takes the next value.
	 */
	private static long nextPid = System.currentTimeMillis();

	@BeforeClass
	public static void startContainer() throws Exception {
		// Dropping first lets the setup work even when a table from before is still there.
		TestDatabase.execute("x4test", "DROP TABLE IF EXISTS ejb_tx; CREATE TABLE ejb_tx (id INTEGER, name VARCHAR(20))");
		// An object looked up as a remote home has to be narrowed before it can be used as
		// iXengineEJBHome.
		home = (iXengineEJBHome) PortableRemoteObject.narrow(EJBContainer.start().lookup(Keywords.IXENGINEEJB), iXengineEJBHome.class);
	}

	@AfterClass
	public static void dropTable() throws Exception {
		TestDatabase.execute("x4test", "DROP TABLE ejb_tx");
	}

	/** @return the end result of the run */
	private static String run(String wrf, long pid, String input) throws Exception {
		// A fresh bean per call, removed at the end, so no engine state carries over between runs.
		// An initEngine that returns false fails the test before execute.
		iXengineEJBRemote bean = home.create();
		assertTrue(bean.initEngine("10", wrf, pid, null, input, null, 0));
		bean.execute();
		String result = ((X4Document) bean.getEndResult()).getAsString();
		bean.remove();
		return result;
	}

	/** @return the status the module of the action ended with (Result2FileInterceptor) */
	private static String status(long pid, int actionId) throws Exception {
		// Reads the file written for this pid and action. If the action never ran, there is no
		// file and readAllBytes throws.
		return new String(Files.readAllBytes(new File("target/status." + pid + "." + actionId).toPath()));
	}

	@Test
	public void commitKeepsAndRollbackUndoesTheInserts() throws Exception {
		long pid = nextPid++;
		// each iXtransaction passes on the result of iXlink
		assertTrue(run("ejb/tx-commit.wrf", pid, "<input><statement>INSERT INTO ejb_tx VALUES (1, 'kept')</statement></input>")
				.endsWith("<Data><status>modified 1 line(s)</status></Data>"));
		// Actions 1 and 3 of the commit workflow both ended with status 1.
		assertEquals("1", status(pid, 1));
		assertEquals("1", status(pid, 3));
		pid = nextPid++;
		run("ejb/tx-rollback.wrf", pid, "<input><statement>INSERT INTO ejb_tx VALUES (2, 'undone')</statement></input>");
		// In the rollback workflow, actions 2 and 3 report 1 as well, so the outcome shows only in
		// the table.
		assertEquals("1", status(pid, 2));
		assertEquals("1", status(pid, 3));
		// Only the row with id 1 remains, printed as id|name: the rollback undid the insert of id
		// 2.
		assertEquals("1|kept\n", TestDatabase.query("x4test", "SELECT * FROM ejb_tx ORDER BY id"));
	}

	@Test
	public void withoutActionTheModuleFails() throws Exception {
		// Collects everything logged on the root logger while the workflow runs.
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getRootLogger().addAppender(appender);
		long pid = nextPid++;
		try {
			// The workflow still returns its input unchanged even though the module fails.
			assertTrue(run("ejb/tx-noaction.wrf", pid, "<a/>").endsWith("<a/>"));
		} finally {
			// Detached in finally so the capture does not stay on the root logger for other tests.
			Logger.getRootLogger().removeAppender(appender);
		}
		assertEquals("-1", status(pid, 1));
		assertTrue(log.toString(), log.toString().contains("ERROR - Action NoAction: missing parameter action"));
		// The failure must be reported as the missing parameter, not as a NullPointerException.
		assertFalse(log.toString(), log.toString().contains("NullPointerException"));
	}
}
