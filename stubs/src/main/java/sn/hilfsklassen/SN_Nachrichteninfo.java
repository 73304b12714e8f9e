/* Stand-in for the GDV plausibility checker library (sn.hilfsklassen, sn.plausipruefung; proprietary, not served by any registry): the members the gdvPlausiPrueferWrapper adapters call. */
package sn.hilfsklassen;

import java.nio.charset.Charset;

/**
 * A GDV message (its name, SG, and its payload) with the conversion ("Umsetzung") of its bytes
 * to text: GDV data are ISO-8859-1.
 */
public class SN_Nachrichteninfo {

	private final String name;

	private final SN_Data_Bytearray nachricht = new SN_Data_Bytearray();

	public SN_Nachrichteninfo(String name) {
		this.name = name;
	}

	public SN_Data_Bytearray gibNachricht() {
		return nachricht;
	}

	public Charset gibUFabrik() {
		return Charset.forName("ISO-8859-1");
	}
}
