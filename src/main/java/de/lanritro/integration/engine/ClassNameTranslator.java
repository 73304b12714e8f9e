/*
 * A lazily created single instance loads a name-to-class-name properties resource, and
 * getClassName returns the mapped value or, when there is no entry, the given name unchanged.
 */
package de.lanritro.integration.engine;

import de.lanritro.integration.logging.LogHelper;

import java.io.InputStream;
import java.util.Properties;

public class ClassNameTranslator {
	
	private static ClassNameTranslator instance = null;
	Properties mapping = null;
	
	
	private ClassNameTranslator(){
		try { 
			mapping = new Properties();
			InputStream in = this.getClass().getClassLoader().getResourceAsStream("de/lanritro/integration/engine/oldnames.prop");
			mapping.load(in);
		} catch (Exception e) {
			LogHelper.generalError(e);
		}
	}
	
	public static ClassNameTranslator getInstance(){
		if(instance == null){
			instance = new ClassNameTranslator();
		}
		return instance;
	}
	
	public String getClassName(String name){
		String pom = mapping.getProperty(name);
		// A name with no entry in the resource passes through as is.
		if(pom == null){return name;}
		else{return pom;}
	}
}
