/*
 * Lays out a nested segment-group tree as small state classes and hands an incoming UNH group to a
 * Segmenter that starts at a fresh top-level state. Each SGn constructor registers segment tags
 * with addOp in the listed sequence. A call that also passes a number and a class links that tag
 * to a nested group. SG0 links to SG1, SG2 and SG4; SG4 to SG5–SG8, SG11 and SG12; SG8 to SG9 and
 * SG10; SG2 to SG3; SG12 to SG13.
 */
package de.lanritro.integration.adapter.edifact.structures;

import de.lanritro.integration.adapter.edifact.SegmentGroupSC;
import de.lanritro.integration.adapter.edifact.UnhHandler;

public class UTILMD_D02B implements UnhHandler {

	/**
	 * A new SG0 is built on every call, so registrations never carry over between messages.
	 * Nothing is returned, so any outcome comes from Segmenter.run.
	 */
	public void handleUNH(SegmentGroupSC unh) {
		Segmenter seg = new Segmenter(unh, new SG0());
		seg.run();
	}

	static class SG0 extends SG_State {
		SG0() {
			addOp("UNH");
			addOp("BGM");
			addOp("DTM");
			addOp("MKS");
			addOp("FTX");
			// In every linked call the number equals the suffix of the linked class, e.g. 1 for
			// SG1.
			addOp("RFF", 1, SG1.class);
			addOp("NAD", 2, SG2.class);
			addOp("IDE", 4, SG4.class);
			addOp("CNT");
			addOp("UNT");
			// Every constructor ends this way, after all of its addOp calls.
			order.remove(0);
		}
	}

	static class SG1 extends SG_State {
		SG1() {
			addOp("RFF");
			addOp("DTM");
			order.remove(0);
		}
	}

	static class SG2 extends SG_State {
		SG2() {
			addOp("NAD");
			addOp("RFF");
			addOp("FII");
			addOp("CTA", 3, SG3.class);
			order.remove(0);
		}
	}

	static class SG3 extends SG_State {
		SG3() {
			addOp("CTA");
			addOp("COM");
			order.remove(0);
		}
	}

	/**
	 * Twelve plain tags come first, followed by six linked ones.
	 */
	static class SG4 extends SG_State {
		SG4() {
			addOp("IDE");
			addOp("LIN");
			addOp("PIA");
			addOp("IMD");
			addOp("DTM");
			addOp("PRC");
			addOp("STS");
			addOp("TAX");
			addOp("PTY");
			addOp("FTX");
			addOp("AGR");
			addOp("INP");
			addOp("LOC", 5, SG5.class);
			addOp("RFF", 6, SG6.class);
			addOp("CCI", 7, SG7.class);
			addOp("SEQ", 8, SG8.class);
			// The jump from 8 to 11 reflects depth-first numbering: 9 and 10 are taken by the
			// groups under SG8.
			addOp("MOA", 11, SG11.class);
			addOp("NAD", 12, SG12.class);
			order.remove(0);
		}
	}

	static class SG5 extends SG_State {
		SG5() {
			addOp("LOC");
			addOp("HYN");
			order.remove(0);
		}
	}

	static class SG6 extends SG_State {
		SG6() {
			addOp("RFF");
			addOp("DTM");
			order.remove(0);
		}
	}

	static class SG7 extends SG_State {
		SG7() {
			addOp("CCI");
			addOp("CAV");
			order.remove(0);
		}
	}

	static class SG8 extends SG_State {
		SG8() {
			addOp("SEQ");
			addOp("RFF");
			addOp("PIA");
			addOp("QTY", 9, SG9.class);
			addOp("CCI", 10, SG10.class);
			order.remove(0);
		}
	}

	static class SG9 extends SG_State {
		SG9() {
			addOp("QTY");
			addOp("DTM");
			addOp("STS");
			addOp("LIN");
			order.remove(0);
		}
	}

	static class SG10 extends SG_State {
		SG10() {
			addOp("CCI");
			addOp("CAV");
			order.remove(0);
		}
	}

	static class SG11 extends SG_State {
		SG11() {
			addOp("MOA");
			addOp("RFF");
			addOp("DTM");
			order.remove(0);
		}
	}

	/**
	 * NAD links to SG12 here but to SG2 from SG0, so the same tag can open different groups
	 * depending on the current state.
	 */
	static class SG12 extends SG_State {
		SG12() {
			addOp("NAD");
			addOp("RFF");
			addOp("DTM");
			addOp("FII");
			addOp("LAN");
			addOp("CTA", 13, SG13.class);
			order.remove(0);
		}
	}

	static class SG13 extends SG_State {
		SG13() {
			addOp("CTA");
			addOp("COM");
			order.remove(0);
		}
	}
}
