package de.lanritro.integration.adapter.asciireader.model.types;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.api.Length;

/**
 * Formats a fixed-length numeric field as a decimal string, using the entity's total length and
 * the length before the decimal point.
 */
public class NumberTypeHandler implements TypeHandler {

	private Entity entity;
	NumberTypeHandler (Entity entity) {
		this.entity=entity;
	}
	
	/**
	 * A null buffer is read as empty. With total length 5 and 3 digits before the point, an empty
	 * field becomes "0.00".
	 */
	public char[] toOutputFormat(byte[] buff) throws ASCIIReaderException {
		//only a workaround.
		if (buff == null) buff = new byte[0];
		// The bytes are decoded with the platform default charset.
		return NumberTypeHandler.toFormatedString(new String(buff), this.entity.getLength()).trim().toCharArray();
	}

	
	/**
	 * Example with total 5 and pre-dot 3: "12" is padded to "00012" and gives "0.12". "1234567"
	 * keeps the last five digits, "34567", and gives "345.67".
	 */
	private static String toFormatedString (String s, Length colLength) {
		
		if (s == null) s = "";
		s = s.trim();
		
		// align
		if (s.length() > colLength.getTotalLength()) {
			// to big 
			//eat some digits beginning in the front.
			s = s.substring(s.length()-colLength.getTotalLength());
		} else {
			// to small
			s = NumberTypeHandler.addZerosBeforeTheNumber(s, colLength.getTotalLength());
		}
		
		//process fixed length numbers
		
		// a length without dot ("4") has all its digits before the dot
		int preDotLength = colLength.getPreDotLength() > -1 ? colLength.getPreDotLength() : colLength.getTotalLength();
		String intPartStr = s.substring(0, preDotLength);
		String decPartStr = s.substring(preDotLength);
		// Leading zeros disappear through parseLong. An empty integer part counts as 0. A
		// non-digit there makes parseLong throw NumberFormatException.
		long lPart = intPartStr.trim().length() > 0 ? Long.parseLong(intPartStr) : 0;
        // and a java special, .123 is not possible, rewrite it to 0.123
        return new StringBuilder(String.valueOf(lPart)).append(decPartStr.trim().length() > 0 ? new StringBuilder(".").append(decPartStr).toString() : "").toString();
	}
	
	
	/**
	 * Left-pads with '0' up to length. Input already that long is returned unchanged.
	 */
	private static String addZerosBeforeTheNumber (String intPart, int length) {
		int limit=length-intPart.length();
		for (int i=0; i<limit; i++)
			intPart = new StringBuilder("0").append(intPart).toString();
		return intPart;
	}
	
}
