/*
 * Defines nested segment groups as state classes and runs a Segmenter over a UNH group, starting
 * from a new SG0. Each constructor lists tags through addOp. Those added with a number and class
 * refer to a nested group whose class suffix equals that number, numbered depth-first: SG0 holds
 * 1, 2 and 4, SG2 holds 3, SG4 holds 5–8, 11 and 12, SG8 holds 9 and 10, and SG12 holds 13.
 */
package de.lanritro.integration.adapter.edifact.structures;

import de.lanritro.integration.adapter.edifact.SegmentGroupSC;
import de.lanritro.integration.adapter.edifact.UnhHandler;

public class UTILMD_D06A implements UnhHandler {

	/**
	 * The state object is rebuilt per message, so nothing registered earlier leaks into the next
	 * call.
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
			// TSR is a plain tag here and again in SG4. SG0 has six plain tags before its first
			// linked one.
			addOp("TSR");
			addOp("RFF", 1, SG1.class);
			addOp("NAD", 2, SG2.class);
			addOp("IDE", 4, SG4.class);
			addOp("CNT");
			addOp("UNT");
			// Removal follows every registration in each constructor.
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
			addOp("ATT");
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
			// TSR brings SG4 to thirteen plain tags before the six linked ones.
			addOp("TSR");
			addOp("LOC", 5, SG5.class);
			addOp("RFF", 6, SG6.class);
			addOp("CCI", 7, SG7.class);
			addOp("SEQ", 8, SG8.class);
			// Numbers 9 and 10 are skipped here because they belong to SG8's children.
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

	/**
	 * QTY and CCI link onward, so this group has two child groups of its own.
	 */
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
	 * The same NAD tag leads to SG2 from SG0 but to SG12 from SG4.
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
