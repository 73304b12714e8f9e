/*
 * Runs the logging process against the database tables and reads back both the per-action status
 * and result files and the rows the actions wrote. Each test first recreates the tables; run then
 * inserts the HISTORY row and sets the logging context before executing the process, so the
 * actions find their process ID already recorded.
 */
package de.lanritro.integration.adapter.bam;

import static org.junit.Assert.assertEquals;

import de.lanritro.integration.adapter.db.TestDatabase;
import de.lanritro.integration.engine.X4engineFactory;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four actions of BAMAdapter in the process db/bam.wrf, on the tables of bam.sql in the local
 * PostgreSQL behind java:/X4BAM_DS.
 */
public class BAMAdapterTest {

	@BeforeClass
	public static void bindDataSources() throws Exception {
		TestDatabase.bindDataSources();
	}

	@Before
	public void createTables() throws Exception {
		// Dropping first makes every test start from empty tables, so the exact row strings
		// asserted below hold.
		TestDatabase.execute("x4test", "DROP TABLE IF EXISTS HISTORY, CONTENTLOG, DATALOG");
		TestDatabase.runScript("x4test", "src/main/resources/de/lanritro/integration/adapter/bam/bam.sql");
	}

	@Test
	public void actionsLogIntoTheTables() throws Exception {
		String input = "<messages><m level=\"ERROR\" key=\"k1\">first</m><m>second</m></messages>";
		long pid = run(input);
		for (int action = 1; action <= 4; action++)
			assertEquals("action " + action, "1", status(pid, action));
		assertEquals(input, result(pid, 4));
		assertEquals(pid + "|db/bam.wrf|approved\n", TestDatabase.query("x4test", "SELECT * FROM HISTORY"));
		// Rows are sorted by level descending: the ERROR message with its key, the whole input
		// under the key order, then the second message, whose missing key reads as the text null.
		assertEquals("40000|k1|first|db/bam.wrf\n30000|order|" + input + "|db/bam.wrf\n20000|null|second|db/bam.wrf\n",
				TestDatabase.query("x4test", "SELECT LOG_LEVEL, USERKEY, USERMESSAGE, PROCESSNAME FROM CONTENTLOG WHERE PID=" + pid + " ORDER BY LOG_LEVEL DESC"));
		assertEquals("db/bam.wrf|order.xml|text/plain|UTF-8|" + input + "\n",
				TestDatabase.query("x4test", "SELECT PROCESSNAME, FILENAME, MIME_TYPE, ENCODING, convert_from(LOG_DATA, 'UTF8') FROM DATALOG WHERE PID=" + pid));
	}

	@Test
	public void batchOfNoXmlIsAnErrorWhileTheOthersLogIt() throws Exception {
		long pid = run("plain text");
		assertEquals("1", status(pid, 2));
		assertEquals("-1", status(pid, 3));
		assertEquals("1", status(pid, 4));
		assertEquals("plain text\n", TestDatabase.query("x4test", "SELECT USERMESSAGE FROM CONTENTLOG WHERE PID=" + pid));
	}

	/**
	 * Runs db/bam.wrf as the standalone start does, under a PID whose HISTORY row is written first.
	 */
	private static long run(String input) throws Exception {
		// The clock time in milliseconds becomes the PID, which also names the
		// target/status.PID.action files read later.
		long pid = System.currentTimeMillis();
		TestDatabase.execute("x4test", "INSERT INTO HISTORY (PID, PROCESSNAME, USERSTATUS) VALUES (" + pid + ", 'db/bam.wrf', 'started')");
		// The context is set before execution so the process logs under this PID and user 10.
		MDC.setProcessId(pid);
		MDC.setUserId("10");
		X4engineFactory.createProcessInstance("10", "db/bam.wrf", 0, pid, null,
				X4DocumentFactory.createX4Document(input.getBytes(), "UTF-8", "text/plain"), null, 0).execute();
		return pid;
	}

	private static String status(long pid, int action) throws Exception {
		return result("status", pid, action);
	}

	private static String result(long pid, int action) throws Exception {
		return result("result", pid, action);
	}

	private static String result(String kind, long pid, int action) throws Exception {
		// For example kind status, pid 42 and action 2 read target/status.42.2.
		return new String(Files.readAllBytes(new File("target/" + kind + "." + pid + "." + action).toPath()), "UTF-8");
	}
}
