/*
 * Mutable set preloaded with ".wrf" and ".bpm" when constructed.
 */
package de.lanritro.integration.repository.client.api;

import java.util.HashSet;

class ProcessExtensions extends HashSet<String> {
	{
		add(".wrf");
		add(".bpm");
	}
}
