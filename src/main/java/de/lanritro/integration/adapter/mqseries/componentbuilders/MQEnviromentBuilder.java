/*
 * Copies the builder's settings onto the static fields of MQEnvironment by name through
 * reflection, so the values hold process-wide.
 */
package de.lanritro.integration.adapter.mqseries.componentbuilders;

import com.ibm.mq.MQEnvironment;

import de.lanritro.integration.util.reflection.FieldSetterMethod;
import de.lanritro.integration.util.reflection.ReflectionException;

import java.util.Iterator;

public class MQEnviromentBuilder extends BasicBuilder {
	
	private static final String PROPERTIESFIELDWITHDOT = "properties.";
	private static final FieldSetterMethod setter = new FieldSetterMethod(MQEnvironment.class, MQEnvironment.class);
	
	
	public MQEnviromentBuilder() {
	}
	
	/**
	 * Locks only this builder instance, while the fields it writes are static and shared by all
	 * instances.
	 */
	public synchronized void buildEnviroment() throws ReflectionException
	{
		Iterator it = getParameters().keySet().iterator();
		while (it.hasNext()) {
			String paramName = (String)it.next();
			String paramValue = (String)getParameters().get(paramName);
			// A blank value is skipped and the field keeps its current value; {EMPTY} is the way
			// to write an empty string.
			if ((paramValue != null)&&(paramValue.trim().length() > 0)) {
			    // "{EMPTY}" marks an explicitly empty value
			    if (paramValue.equals("{EMPTY}")) {
			    	paramValue = "";
			    }
			    // Keys with the properties. prefix are left out here; QueueManagerBuilder turns
			    // such keys into its connection table.
			    if (!paramName.startsWith(PROPERTIESFIELDWITHDOT)) {
			        setter.setField(paramName, paramValue);
			    }
			}
		}	
	}
}
