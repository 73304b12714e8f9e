/*
 * Map key over a lowercased string, so "doRead" and "DOREAD" are equal and hash alike.
 */
package de.lanritro.integration.adapter.core;

/**
 * key of the method maps: a method name, compared case-insensitively, so that
 * "do" + action and "set" + parameter find the method however they are spelled
 */
public class Key {

	private String key;

	public Key(String key) {
		// Lowercased once here so equals and hashCode agree; a null name throws
		// NullPointerException, and the default locale applies.
		this.key = key.toLowerCase();
	}

	public String getStringifiedKey() {
		return key;
	}

	public boolean equals(Object obj) {
		return obj instanceof Key && key.equals(((Key) obj).key);
	}

	public int hashCode() {
		return key.hashCode();
	}
}
