/*
 * Runs hosts/uniwagnis.wrf on three requests, each a set of search arguments. With dom4j XPath it
 * checks the responses of action 1 against the risk file named by the system property
 * uniserv.wagnis.data. Action 2 of the same process is expected to fail.
 */
package de.lanritro.integration.adapter.uniserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * UniWagnis in the process hosts/uniwagnis.wrf against the Uniserv stand-in, whose risk file is
 * hosts/wagnis.txt.
 */
public class UniWagnisTest {

	@Test
	public void eachRequestGetsTheHitsOfItsArgumentsAndABadPortFails() throws Exception {
		// Set before the WorkflowRun is created, so the lookup reads this test file.
		System.setProperty("uniserv.wagnis.data", "src/test/resources/repository/10/hosts/wagnis.txt");
		WorkflowRun run = new WorkflowRun("hosts/uniwagnis.wrf", "<UniWagnis>"
				+ "<request id=\"a\"><in_name1>meier</in_name1><in_date_of_birth>19700101</in_date_of_birth><in_zip>53111</in_zip></request>"
				+ "<request id=\"b\"><in_mv_plate>BN-X 1</in_mv_plate></request>"
				+ "<request id=\"c\"><in_name1>Schulz</in_name1></request></UniWagnis>");
		assertEquals("1", run.actionFile("status", 1));
		Document result = DocumentHelper.parseText(run.actionFile("result", 1));
		assertEquals("1.0", result.valueOf("/UniWagnis/@versionNr"));
		// Request a matches two entries, each in a response numbered by id. The second carries no
		// storage reason, so that path yields an empty string.
		assertEquals(2, result.selectNodes("/UniWagnis/request[@id='a']/response").size());
		assertEquals("40", result.valueOf("/UniWagnis/request[@id='a']/response[@id='1']/out_points"));
		assertEquals("K", result.valueOf("/UniWagnis/request[@id='a']/response[@id='1']/out_he_reason_for_storage"));
		assertEquals("53111", result.valueOf("/UniWagnis/request[@id='a']/response[@id='2']/out_zip"));
		assertEquals("", result.valueOf("/UniWagnis/request[@id='a']/response[@id='2']/out_he_reason_for_storage"));
		// A licence plate alone is enough to find an entry.
		assertEquals("60", result.valueOf("/UniWagnis/request[@id='b']/response/out_points"));
		// A name without further arguments gets no response element at all.
		assertEquals(0, result.selectNodes("/UniWagnis/request[@id='c']/response").size());

		// Action 2 fails with a number that cannot be parsed, and its result names the
		// NumberFormatException.
		assertEquals("-1", run.actionFile("status", 2));
		assertTrue(run.actionFile("result", 2).contains("NumberFormatException"));
	}
}
