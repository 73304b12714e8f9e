package de.lanritro.integration.util.sax.digesterext;

import de.lanritro.integration.adapter.serviceconnector.processor.Processor;

import java.util.Hashtable;
import java.util.Map;

/**
 * Dieser Context haelt Werte jeglicher Art unter einem eindeutigen Bezeichner
 * sowie den zugehoerigen Processor.
 */
public class ProcessingContext {
	
	/**
	 * HashTable in welche alle Daten mit eindeutigem Bezeichner eingetragen werden koennen.
	 */
	private Map store = new Hashtable();
	
	/**
	 * Processor dieses Kontexts.
	 */
	private Processor processor;
	
	/**
	 * Fuehgt einen Wert  (Objekt) hinzu. 
	 * @param id Eindeutiger Bezeichner des Werts
	 * @param obj Wert bzw. Objekt dessen es sich handelt
	 */
	public void add(String id, Object obj){
		// Hashtable rejects null keys and null values, so either one throws NullPointerException.
		// A repeated id replaces the earlier value.
		store.put(id, obj);
	}
	
	/**
	 * Wert holen.
	 * @param id Eindeutiger Bezeichner des Werts
	 * @return Objekt von welchem es nicht rueckzuschliessen gibt welchen Typ es urspruenglich hat.
	 */
	public Object get(String id){
		// An unknown id returns null, and a null id throws NullPointerException.
		return store.get(id);
	}
	
	//Zugriffsmethoden fuer den Processor
	public void setProcessor(Processor processor){
		this.processor = processor;
	}
	
	public Processor getProcessor(){
		return processor;
	}
}
