/* Stand-in for the GDV plausibility checker library (sn.hilfsklassen, sn.plausipruefung; proprietary, not served by any registry): the members the gdvPlausiPrueferWrapper adapters call. */
package sn.hilfsklassen;

/**
 * An error the check found.
 */
public class SN_Fehler {

	private final String beschreibung;

	public SN_Fehler(String beschreibung) {
		this.beschreibung = beschreibung;
	}

	public String gibBeschreibung() {
		return beschreibung;
	}
}
