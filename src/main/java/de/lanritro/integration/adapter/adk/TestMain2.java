package de.lanritro.integration.adapter.adk;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class TestMain2 {
	private static final Logger logger = Logger.getLogger(TestMain2.class);
	
	public static void main(String[] args) {
		Hashtable hash = new Hashtable();
		// Without "input", execute reads these adk.* keys. The destination is the folder the system
		// property adk.destinationfolder names.
		hash.put("adk.adaptertype", "IXROUTE");
		hash.put("adk.author", "Jane Doe");
		hash.put("adk.package", "de.lanritro.integration.adapter.myadapter");
		hash.put("adk.classname", "MyAdapter");
		hash.put("adk.destinationfolder", System.getProperty("adk.destinationfolder", "target/adk"));
		
		ADKAdapter adapter = new ADKAdapter();
		logger.debug(adapter.execute(hash));
	}
}
