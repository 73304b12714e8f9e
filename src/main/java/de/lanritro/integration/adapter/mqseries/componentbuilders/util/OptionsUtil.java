package de.lanritro.integration.adapter.mqseries.componentbuilders.util;

import com.ibm.mq.MQC;

import de.lanritro.integration.util.reflection.FieldGetterMethod;
import de.lanritro.integration.util.reflection.FieldSetterMethod;
import de.lanritro.integration.util.reflection.ReflectionException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class for the mq components.
 *
 */
public class OptionsUtil {
    /**
     * Reads public static constants of MQC by field name; both extract and setFields use it.
     */
    private static final FieldGetterMethod MQCGetter = new FieldGetterMethod(MQC.class, MQC.class);
    private static final String MQCWITHDOT="MQC.";
	private static final String TRUE="true";

    /**
     * Creates an option parameter value from the given parameter names that
     * start with the given prefix.
     *
     * The fields of the <code>{@link com.ibm.mq.MQC}</code> are used.
     *
     * @param params the parameters
     * @param prefix the prefix of the parameter names to use
     * @return the sum of the constants of all prefixed parameters set to true
     * @throws ReflectionException if a constant cannot be read
     */
    public static int extract(Map params, String prefix) throws ReflectionException {
        int options = 0;
        Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            String paramName = (String)it.next();
            if (paramName.startsWith(prefix)) {
                String paramValue = (String)params.get(paramName);
                if( paramValue!=null && paramValue.trim().equalsIgnoreCase(TRUE)){
                	// Only values equal to "true", ignoring case and surrounding blanks, count.
                	// The constant named by the rest of the key is added, e.g. prefix "open." with
                	// key "open.MQOO_OUTPUT" adds MQC.MQOO_OUTPUT. Keys without the prefix are
                	// skipped, and an empty map gives 0.
                	options+=MQCGetter.readIntField(paramName.substring(prefix.length()));
                }
            }
        }
        return options;
    }

    /**
     * True if s starts with any of the prefixes; an empty list ignores nothing.
     */
    private static boolean isIgnored(String s, List ignoredPrefixes){
    	Iterator it = ignoredPrefixes.iterator();
    	while( it.hasNext() ){
    		if( s.startsWith((String)it.next()) ){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Sets each parameter not under an ignored prefix as the field of obj with the same name. Values
     * starting with "MQC." are replaced by the string form of the named MQC constant read by
     * reflection instead of the raw value.
     */
    public static void setFields(Object obj, Map params, List ignoredPrefixes) throws ReflectionException{
	    Iterator it = params.keySet().iterator();
        FieldSetterMethod setter = new FieldSetterMethod(obj, obj.getClass());
	    while (it.hasNext()) {
            String paramName = (String)it.next();
            if (!isIgnored(paramName, ignoredPrefixes)) {
	            String paramValue = (String)params.get(paramName);
	            if( paramName!=null){
	            	if( paramValue!=null && paramValue.startsWith(MQCWITHDOT)){
	                	setter.setField(paramName, readString(MQCGetter.readField(paramValue.substring(MQCWITHDOT.length()))));
	            	}else{
	            		setter.setField(paramName, (String)params.get(paramName));
	            	}
	            }
            }
	    }
	}
    /**
     * A byte[] constant becomes text in the platform default charset; null stays null.
     */
    private static String readString(Object obj){
    	if( obj==null ) return null;
    	if( obj instanceof byte[] ) return new String((byte[])obj);
    	return obj.toString();
    }

}
