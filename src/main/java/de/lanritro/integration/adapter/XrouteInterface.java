/*
 * Contract for route adapters: execute turns a parameter table into an X4Document, and getStatus
 * reports how that call ended.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;

public  interface XrouteInterface {



	public X4Document execute(Hashtable parameters);

	
	public int getStatus();
	
	public boolean Activate();

	public boolean Passivate();

	
	public void init();
	
}
