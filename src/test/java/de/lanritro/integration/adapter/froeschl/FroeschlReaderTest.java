package de.lanritro.integration.adapter.froeschl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import org.junit.Test;

/**
 * FroeschlReader run by iXadMan in the process records/froeschl.wrf.
 */
public class FroeschlReaderTest {

	private static String header(String type) {
		return "D1;P1;Meter;T1;1;C1;Channel;" + type + ";props;src;kind;L1;E;K1;Ann;0;2020-01-01;U1;";
	}

	@Test
	public void readsProfilesAndMetersWithTheDeltaSinceTheLastReset() throws Exception {
		String data = header("xPRF") + "kWh;15;1;1;1;1;2020-01-01 00:15;1.5;0;1;1\n"
				+ header("xMET") + "kWh;1;1;1;1;t;;12;0;12;0.1.0;z;t;kWh;100;0;100;1.8.0;z;t;kWh;90;0;90;1.8.0*12;z;t;kWh;80;0;80;1.8.0*11;z\n";
		WorkflowRun run = new WorkflowRun("records/froeschl.wrf", data);
		String result = run.actionFile("result", 1);
		assertTrue(result, result.contains("<DataChannelType>xPRF</DataChannelType>"));
		assertTrue(result, result.contains("<Profile><Unit>kWh</Unit><TimeInterval>15</TimeInterval>"));
		assertTrue(result, result.contains("<Meter><UnitId>kWh</UnitId>"));
		assertTrue(result, result.contains("<simple><value key=\"0.1.0\">12</value></simple>"));
		assertTrue(result, result.contains("<array><value key=\"1.8.0\" unit=\"kWh\"><current>100</current><lastRueck>90</lastRueck>"
				+ "<secondLastRueck>80</secondLastRueck><delta>10.0</delta></value></array>"));
		assertEquals("1", run.actionFile("status", 1));
	}

	@Test
	public void aRecordWithoutItsHeaderColumnsIsAnError() throws Exception {
		assertEquals("-1", new WorkflowRun("records/froeschl.wrf", "D1;P1;Meter\n").actionFile("status", 1));
	}
}
