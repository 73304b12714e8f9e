/*
 * Accepts a value only if java.net.URL can parse it, which needs a known protocol; a parse
 * exception yields false, and no base type is reported.
 */
package de.lanritro.integration.util.validator.types;

import de.lanritro.integration.util.validator.Type;

import java.net.URL;

public class URLType implements Type {
	
	public boolean evaluate(String value) {
		try {
			URL url = new URL(value);
			if( url != null )
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public String getExtend() {
		return null;
	}
	
	public boolean isExtending() {
		return false;
	}
	
}
