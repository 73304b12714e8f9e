/*
 * Keeps a list of regexes compiled from glob specs and tests a whole file name against each in
 * turn.
 */
package de.lanritro.integration.adapter.routeutil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * matches file names against glob specs: "*" stands for any characters, "?"
 * for one; a name matches if any spec matches it
 */
public class Globber {

	private List patterns = new Vector();

	/**
	 * replaces all specs by this one
	 */
	public void setMatchSpec(String spec) {
		patterns.clear();
		addMatchSpec(spec);
	}

	public void addMatchSpec(String spec) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < spec.length(); i++) {
			char c = spec.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				// Every other character is quoted, so "*.xml" becomes .* followed by a literal dot
				// and x, m, l, matching "a.xml" but not "axml".
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// DOTALL lets the wildcards match line terminators too.
		patterns.add(Pattern.compile(regex.toString(), Pattern.DOTALL));
	}

	public boolean isFileMatched(String fileName) {
		for (Iterator it = patterns.iterator(); it.hasNext();) {
			if (((Pattern) it.next()).matcher(fileName).matches()) {
				return true;
			}
		}
		// Also the answer when no spec was added.
		return false;
	}
}
