/* Stand-in for the GDV plausibility checker library (sn.hilfsklassen, sn.plausipruefung; proprietary, not served by any registry): the members the gdvPlausiPrueferWrapper adapters call. */
package sn.hilfsklassen;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors the check found, in the order of the records.
 */
public class SN_FehlerListe {

	private final List fehler = new ArrayList();

	public void add(String beschreibung) {
		fehler.add(new SN_Fehler(beschreibung));
	}

	public int gibGroesse() {
		return fehler.size();
	}

	public SN_Fehler gibFehler(int i) {
		return (SN_Fehler) fehler.get(i);
	}
}
