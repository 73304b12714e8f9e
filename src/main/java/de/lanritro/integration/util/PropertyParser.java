/*
 * Turns a text of name=value pairs into a Hashtable and can build a JNDI InitialContext from it.
 */
package de.lanritro.integration.util;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class PropertyParser {
	public static Hashtable<String, String> parse(String s) {
		Hashtable<String, String> env = new Hashtable<String, String>();

		// Spaces, newlines, double quotes, semicolons and equals signs all separate tokens, which
		// are then taken in pairs. So "a=\"b\"; c=d" gives a to b and c to d, while an odd token
		// count makes nextToken throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(s, " \n\";=");
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			String value = st.nextToken();
			env.put(name, value);
		}

		return env;
	}

	public static Context getContext(String s) throws NamingException {
		return new InitialContext(parse(s));
	}

}
