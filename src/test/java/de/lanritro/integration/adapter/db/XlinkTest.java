package de.lanritro.integration.adapter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The module iXlink in processes of src/test/resources/repository/10/db on the local PostgreSQL
 * (db/pg.cs through the JDBC driver and the postgresql plugin, db/ds.cs through JNDI).
 */
public class XlinkTest {

	private static final String DATA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Data>";

	@BeforeClass
	public static void bindDataSources() throws Exception {
		TestDatabase.bindDataSources();
	}

	@Before
	public void createTables() throws Exception {
		TestDatabase.runScript("x4test", "src/test/resources/repository/10/db/xlink.sql");
	}

	@Test
	public void commandsRunInTheirOrder() throws Exception {
		WorkflowRun run = new WorkflowRun("db/xlink.wrf", "<input>"
				+ "<statement>UPDATE item SET name='Bolt' WHERE id=1</statement>"
				+ "<insert><item><Columns><id/><name/><price/><created/></Columns><Rowset>"
				+ "<Row><id>4</id><name>Nut</name><price>0.25</price><created>2024-02-01</created></Row>"
				+ "<Row><id>5</id><name>Pin</name><price>0.01</price><created>2024-02-02</created></Row></Rowset></item></insert>"
				+ "<update><item><Columns><price/></Columns><KeyColumns><id/></KeyColumns><Rowset>"
				+ "<Row><price>1.50</price><id keycolumnfield=\"true\">4</id></Row></Rowset></item></update>"
				+ "<delete><item><KeyColumns><id/></KeyColumns><Rowset><Row><id>5</id></Row><Row><id>3</id></Row></Rowset></item></delete>"
				+ "<command resulttag=\"row\" dateformat=\"dd.MM.yyyy\">SELECT id, name, price, created, price &gt; 1 AS dear FROM item ORDER BY id</command>"
				+ "</input>");
		assertEquals(1, Integer.parseInt(run.actionFile("status", 1)));
		// the postgresql plugin reads a column of another type (here boolean) as bytes, written in base64
		assertEquals(DATA + "<row><id>1</id><name>Bolt</name><price>0.10</price><created>15.01.2024</created><dear encoding=\"base64\">Zg==</dear></row>"
				+ "<row><id>2</id><name>Washer</name><price>0.05</price><created>20.01.2024</created><dear encoding=\"base64\">Zg==</dear></row>"
				+ "<row><id>4</id><name>Nut</name><price>1.50</price><created>01.02.2024</created><dear encoding=\"base64\">dA==</dear></row>"
				+ "<status>modified 1 line(s),inserted 2 line(s) [Table:item],updated 1 line(s) [Table:item],deleted 2 line(s) [Table:item]</status></Data>",
				run.actionFile("result", 1));
		assertEquals("1|Bolt|0.10|2024-01-15\n2|Washer|0.05|2024-01-20\n4|Nut|1.50|2024-02-01\n",
				TestDatabase.query("x4test", "SELECT * FROM item ORDER BY id"));
	}

	@Test
	public void callableStatementGivesItsOutParameters() throws Exception {
		WorkflowRun run = new WorkflowRun("db/xlink.wrf", "<input><callablestatement resulttag=\"stats\" schemaPattern=\"public\""
				+ " procedureNamePattern=\"item_stats\" procedureName=\"item_stats\">{call item_stats('%a%', ?, ?)}</callablestatement></input>");
		assertEquals(1, Integer.parseInt(run.actionFile("status", 1)));
		assertEquals(DATA + "<stats><n>2</n><total>0.07</total></stats></Data>", run.actionFile("result", 1));
	}

	@Test
	public void autocommitOffRollsTheRunBackOnError() throws Exception {
		String input = "<input><statement>INSERT INTO item VALUES (10, 'Hook', 1, '2024-03-01')</statement>"
				+ "<statement>INSERT INTO nosuch VALUES (1)</statement></input>";
		StringWriter log = new StringWriter();
		WorkflowRun run = run("db/xlink-nocommit.wrf", input, log);
		assertEquals(-1, Integer.parseInt(run.actionFile("status", 1)));
		assertTrue(run.actionFile("result", 1).contains("<status>modified 1 line(s),org.postgresql.util.PSQLException: ERROR: relation \"nosuch\" does not exist"));
		// the error handler finds the SQLException inside the SAXException
		assertTrue(log.toString(), log.toString().startsWith("ERROR SQL command error: org.postgresql.util.PSQLException: ERROR: relation \"nosuch\""));
		assertEquals("", TestDatabase.query("x4test", "SELECT name FROM item WHERE id=10"));

		// without the error the run ends with a commit
		run = new WorkflowRun("db/xlink-nocommit.wrf", input.replace("<statement>INSERT INTO nosuch VALUES (1)</statement>", ""));
		assertEquals(1, Integer.parseInt(run.actionFile("status", 1)));
		assertEquals("Hook\n", TestDatabase.query("x4test", "SELECT name FROM item WHERE id=10"));
	}

	@Test
	public void autocommitOnKeepsWhatRanBeforeTheError() throws Exception {
		WorkflowRun run = new WorkflowRun("db/xlink.wrf", "<input><statement>INSERT INTO item VALUES (10, 'Hook', 1, '2024-03-01')</statement>"
				+ "<statement>INSERT INTO nosuch VALUES (1)</statement></input>");
		assertEquals(-1, Integer.parseInt(run.actionFile("status", 1)));
		assertEquals("Hook\n", TestDatabase.query("x4test", "SELECT name FROM item WHERE id=10"));
	}

	@Test
	public void cursorGivesTheNextPageInTheNextRunOfTheAction() throws Exception {
		WorkflowRun run = new WorkflowRun("db/cursor.wrf", "<input><command resulttag=\"row\" usecursor=\"true\" fetchsize=\"2\">SELECT id FROM item ORDER BY id</command>"
				+ "<insert><page_log><Columns><page/></Columns><Rowset><Row><page>1</page></Row></Rowset></page_log></insert></input>");
		// the second run: the third row, and its insert on the connection kept from the first run
		assertEquals(1, Integer.parseInt(run.actionFile("status", 3)));
		assertEquals(DATA + "<row><id>3</id></row><status>inserted 1 line(s) [Table:page_log]</status></Data>", run.actionFile("result", 3));
		assertEquals("2\n", TestDatabase.query("x4test", "SELECT count(*) FROM page_log"));
	}

	@Test
	public void filterDocumentOnADataSourceFromJndi() throws Exception {
		WorkflowRun run = new WorkflowRun("db/xlink-ds.wrf", null);
		assertEquals(1, Integer.parseInt(run.actionFile("status", 1)));
		// the default reader gives the boolean as text
		assertEquals(DATA + "<item><name>Screw</name><cheap>t</cheap></item></Data>", run.actionFile("result", 1));
	}

	@Test
	public void mistakesGiveTheErrorStatus() throws Exception {
		StringWriter log = new StringWriter();
		WorkflowRun run = run("db/xlink.wrf", "<input><insert><item><Columns><id/><colour/></Columns><Rowset>"
				+ "<Row><id>7</id><colour>red</colour></Row></Rowset></item></insert></input>", log);
		assertEquals(-1, Integer.parseInt(run.actionFile("status", 1)));
		// the error handler finds the XQLException inside the SAXExceptions
		assertTrue(log.toString(), log.toString().startsWith("ERROR Database error: "));
		assertTrue(run.actionFile("result", 1).contains("column \"colour\" of relation \"item\" does not exist"));

		// no input (nor filter)
		run = new WorkflowRun("db/xlink.wrf", null);
		assertEquals(-1, Integer.parseInt(run.actionFile("status", 1)));
		assertEquals(DATA + "<status>no input for xlink ; executeAction()</status></Data>", run.actionFile("result", 1));
	}

	/** Runs the process while the logger of iXlink writes "LEVEL message" lines into log. */
	private static WorkflowRun run(String wrf, String input, StringWriter log) {
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), log);
		Logger.getLogger(Xlink.class).addAppender(appender);
		try {
			return new WorkflowRun(wrf, input);
		} finally {
			Logger.getLogger(Xlink.class).removeAppender(appender);
		}
	}
}
