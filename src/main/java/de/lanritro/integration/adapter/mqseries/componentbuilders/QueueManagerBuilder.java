/*
 * Connects an MQQueueManager. The name comes from this builder's name setting, while the
 * connection properties table is built from a separate map, whose properties.* entries become
 * typed table entries.
 */
package de.lanritro.integration.adapter.mqseries.componentbuilders;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import de.lanritro.integration.util.reflection.FieldGetterMethod;
import de.lanritro.integration.util.reflection.ReflectionException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class QueueManagerBuilder extends BasicBuilder {
	private static final String QMNAME = "name";
	private static final String PROPERTIESFIELDWITHDOT = "properties.";
	private static final String MQCWITHDOT = "MQC.";
	private static final FieldGetterMethod MQCGetter = new FieldGetterMethod(MQC.class, MQC.class);
	
	private Logger logger = Logger.getLogger(QueueManagerBuilder.class);
	
	
	public QueueManagerBuilder() {
		super();
	}
	
	public MQQueueManager buildQueueManager(Map envParams) throws MQException
	{
		String name = (String)getParameters().get(QMNAME);
		return new MQQueueManager(name, buildEnviromentTable(envParams));
	}

	/**
	 * Only keys starting with properties. that have non-blank values are used. The prefix is
	 * stripped, and a remaining MQC.<name> key is replaced by that string constant. E.g.
	 * properties.X=5 gives key X with Integer 5, properties.X=MQC.Y gives the MQC constant Y as
	 * read, and properties.X={EMPTY} gives an empty string.
	 */
	public Hashtable buildEnviromentTable(Map envParams){
		Iterator it = envParams.keySet().iterator();
		Hashtable envTable = new Hashtable();
		while (it.hasNext())
		{
			// A failed MQC lookup is caught per entry: it is logged, only that entry is left out
			// of the table, and the loop goes on.
			try {
				String paramName = (String)it.next();
				String paramValue = (String)envParams.get(paramName);
				Object paramValueObject = paramValue;
				if ((paramValue != null)&&(paramValue.trim().length() > 0)) {
					if ((paramValue != null)&&(paramValue.trim().length() > 0)) {
						if (paramValue.equals("{EMPTY}")) {
			      			paramValue = "";
						}
						if (paramName.startsWith(PROPERTIESFIELDWITHDOT)) {
			     			String key = paramName.substring(PROPERTIESFIELDWITHDOT.length());
			     			if (key.startsWith(MQCWITHDOT)) {
			     				key = MQCGetter.readStringField(key.substring(MQCWITHDOT.length()));
			     			}
			     			// values are resolved as MQC constants, then integers, else kept as strings
			     			if (paramValue.startsWith(MQCWITHDOT)) {
			     				paramValueObject = MQCGetter.readField(paramValue.substring(MQCWITHDOT.length()));
			     			} else {
			     				try {
			     				    paramValueObject = new Integer(Integer.parseInt(paramValue));
			     				} catch (NumberFormatException ex) {
			     				    paramValueObject = paramValue;
			     				}
			     			}
			    			envTable.put(key, paramValueObject);
			    		}
					}
				}
			} catch (ReflectionException ex) {logger.error("Field not found ",ex);}
		}
		logger.debug("envTable: " + envTable.toString());
		return envTable;
	}
	
	public String getQueueManagerName()
	{
		// Returns null when no name was set.
		return (String)getParameters().get(QMNAME);
	}	
}
