/* Stand-in for the GDV plausibility checker library (sn.hilfsklassen, sn.plausipruefung; proprietary, not served by any registry): the members the gdvPlausiPrueferWrapper adapters call. */
package sn.hilfsklassen;

/**
 * The payload of a message.
 */
public class SN_Data_Bytearray {

	public byte[] bytearray = new byte[0];
}
