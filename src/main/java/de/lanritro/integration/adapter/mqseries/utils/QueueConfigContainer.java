package de.lanritro.integration.adapter.mqseries.utils;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Reads all queue configurations and keeps them in a
 * static hashtable
 *
 *
 */
public class QueueConfigContainer {
	/**
	 * Starts empty, so lookups return null until a parse succeeds, and a failed parse keeps the
	 * previous table.
	 */
	private static Hashtable configurations = new Hashtable();
	private static final Logger logger = Logger.getLogger(QueueConfigContainer.class);
	private static String configURL;
	private static final String resPrefix="res://";
	private static boolean isRes;
	private static boolean isProductionMode;

	static{
		configURL = X4ConfigFactory.get().getValue("x4.queueConfigURL");
		isRes=false;
		isProductionMode = X4ConfigFactory.get().getBoolean("x4.productionMode");
		if( configURL!=null ){
			if( configURL.trim().length()==0 ){
				configURL=null;				
			}else
			if( configURL.startsWith(resPrefix)){
				configURL=configURL.substring(resPrefix.length());
				isRes=true;
			}
		}
		if( isProductionMode){
			parseQueueConfig();
		}
	}
	/**
	 * Returns null for a null alias or for an alias that is not in the table.
	 */
	public static Hashtable getConfiguration(String alias){
		if( alias!=null ){
			if( !isProductionMode ){
				parseQueueConfig();
			}
			return (Hashtable)configurations.get(alias);
		}
		return null;
	}
	
	private static void parseQueueConfig() {
		try {
			if( configURL!=null ){
				if( isRes ){
					 InputStream config = QueueConfigContainer.class.getClassLoader().getResourceAsStream(configURL);
					 if( config!=null){
						configurations = new QueueConfigParser().parse(config);
					 } else {
					 	logger.warn("It was not possible to get "+configURL+" from class loader!. "+
					 				"Only parameters from transfer will be used.");
					 }
				}else{
					InputStream config = new URL(configURL).openStream();
					configurations = new QueueConfigParser().parse(config);		
				}
			}
		}catch( Exception e){
			LogHelper.generalError(e);
		}
	}
	public static void resetCache(){
		parseQueueConfig();
	}
}
