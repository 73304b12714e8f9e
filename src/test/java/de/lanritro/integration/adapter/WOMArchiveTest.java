/*
 * Binds the data sources once, then recreates the schema in both databases before each test so
 * runs cannot see each other's rows. The WOMArchive2 tests fill x4test from a script, run the
 * archive process, and compare the result XML and the rows that arrived in x4test2. The WOMArchive
 * test runs export and import through its batch in target/womarchive and checks which files
 * remain. The last test checks that the two main methods print nothing on System.err.
 */
package de.lanritro.integration.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.db.TestDatabase;
import de.lanritro.integration.adapter.db.util.sqlparser.SQLParser;
import de.lanritro.integration.engine.WorkflowRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WOMArchive2 copies expired cars between the DataSources java:/WOM_DS and java:/WOM_DS2 (databases
 * x4test and x4test2); WOMArchive exports and imports tables with its batch through the stand-in of
 * stubs/womarchive/run.sh. Both in processes of src/test/resources/repository/10/db.
 */
public class WOMArchiveTest {

	/**
	 * Used both in DROP TABLE and, split at ", ", to check each table in this order.
	 */
	private static final String TABLES = "car, sf_car, buyer_car, equipment_car, offer";

	/**
	 * Matches a midnight date with one- or two-digit month and day and four fraction digits, so
	 * the test does not depend on today's date.
	 */
	private static final String CHECKDATE = "<checkdate>\\d{4}-\\d{1,2}-\\d{1,2} 00:00:00\\.0000</checkdate>";

	@BeforeClass
	public static void bindDataSources() throws Exception {
		TestDatabase.bindDataSources();
	}

	@Before
	public void createTables() throws Exception {
		for (String db : new String[] { "x4test", "x4test2" }) {
			// Dropping and running the schema script before every test means each test starts from
			// empty tables in both databases.
			TestDatabase.execute(db, "DROP TABLE IF EXISTS " + TABLES);
			TestDatabase.runScript(db, "src/main/resources/de/lanritro/integration/adapter/WOMArchive2.sql");
		}
	}

	@Test
	public void archive2CopiesTheExpiredCars() throws Exception {
		TestDatabase.runScript("x4test", "src/test/resources/repository/10/db/womarchive2.sql");
		WorkflowRun run = new WorkflowRun("db/womarchive2.wrf", "<archive/>");
		assertEquals("1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).matches("(?s).*<archive><WOMArchive>" + CHECKDATE + "<car_id>1,3</car_id><info table=\"car\">Copy OK.</info>"
				+ "<info table=\"sf_car\">Copy OK.</info><info table=\"buyer_car\">Copy OK.</info><info table=\"equipment_car\">Copy OK.</info>"
				+ "<info table=\"offer\">Copy OK.</info></WOMArchive></archive>"));
		// Expected car_id lists follow the order of TABLES: car 1 has two equipment_car rows, and
		// only car 3 has an offer.
		String[] expected = { "1\n3\n", "1\n", "1\n", "1\n1\n3\n", "3\n" };
		String[] tables = TABLES.split(", ");
		for (int i = 0; i < tables.length; i++)
			assertEquals(tables[i], expected[i], TestDatabase.query("x4test2", "SELECT car_id FROM " + tables[i] + " ORDER BY car_id"));
	}

	@Test
	public void archive2WithoutExpiredCarsCopiesNothing() throws Exception {
		// Car 2 expires a month from now, so nothing is due, and the result holds only the
		// checkdate.
		TestDatabase.execute("x4test", "INSERT INTO car VALUES (2, now() + interval '1 month')");
		WorkflowRun run = new WorkflowRun("db/womarchive2.wrf", "<archive/>");
		assertEquals("1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).matches("(?s).*<archive><WOMArchive>" + CHECKDATE + "</WOMArchive></archive>"));
	}

	@Test
	public void archive2RollsBackOnError() throws Exception {
		TestDatabase.runScript("x4test", "src/test/resources/repository/10/db/womarchive2.sql");
		// Car 3 already exists in x4test2, so copying it into car fails on the primary key.
		// Afterwards x4test2 still holds only car 3, so car 1 was not kept either.
		TestDatabase.execute("x4test2", "INSERT INTO car VALUES (3, now())");
		WorkflowRun run = new WorkflowRun("db/womarchive2.wrf", "<archive/>");
		assertEquals("-1", run.actionFile("status", 1));
		assertTrue(run.actionFile("result", 1).contains("<car_id>1,3</car_id><error table=\"car\">ERROR: duplicate key value violates unique constraint \"car_pkey\""));
		assertEquals("3\n", TestDatabase.query("x4test2", "SELECT car_id FROM car"));
	}

	@Test
	public void archiveRunsTheBatchForEachTable() throws Exception {
		TestDatabase.runScript("x4test", "src/test/resources/repository/10/db/womarchive2.sql");
		// The batch's working folder; it is emptied and removed in finally whatever the outcome.
		File folder = new File("target/womarchive");
		folder.mkdirs();
		try {
			String input = new String(Files.readAllBytes(new File("src/test/resources/repository/10/db/womarchive-input.xml").toPath()), "UTF-8");
			WorkflowRun run = new WorkflowRun("db/womarchive.wrf", input);
			assertEquals("1", run.actionFile("status", 1));
			// An empty element such as car/ means the table went through without messages. The
			// table nosuch gives a warn and an error on export and an error on import, yet the
			// status stays 1.
			assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Data><export><car/><nosuch><warn number=\"00008\">ORACLE error encountered</warn>"
					+ "<error number=\"20000\">ERROR:  relation \"nosuch\" does not exist</error></nosuch></export>"
					+ "<import><car/><nosuch><error number=\"20000\">ERROR:  relation \"nosuch\" does not exist</error></nosuch></import></Data>",
					run.actionFile("result", 1));
			// After export and import, the car rows in x4test2 are the same as in x4test.
			assertEquals(TestDatabase.query("x4test", "SELECT * FROM car ORDER BY car_id"), TestDatabase.query("x4test2", "SELECT * FROM car ORDER BY car_id"));
			// the parameter files, logs and check files are removed
			String[] left = folder.list();
			Arrays.sort(left);
			// Sorted, because File.list returns names in no fixed order.
			assertEquals("[archive.sh, car.dmp, nosuch.dmp]", Arrays.toString(left));

			// a table without import parameters
			run = new WorkflowRun("db/womarchive.wrf", input.replaceAll("(?s)<table id=\"2\".*</table>", "").replaceAll("(?s)<import>.*</import>", ""));
			assertEquals("-1", run.actionFile("status", 1));
			assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Data><export><car/></export><import><car>"
					+ "<error>Missing parameters for table car, action import</error></car></import></Data>", run.actionFile("result", 1));
		} finally {
			for (File f : folder.listFiles())
				f.delete();
			folder.delete();
		}
	}

	@Test
	public void mainsDoNoMoreThanTheirCodeSays() throws Exception {
		// WOMArchive's main only sets up an adapter (shell cmd, folder c:/WOMArchive); SQLParser's is empty
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is swapped for a buffer and restored in finally, so other tests keep writing
		// to the real stream.
		System.setErr(new PrintStream(printed));
		try {
			WOMArchive.main(new String[0]);
			SQLParser.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
	}
}
