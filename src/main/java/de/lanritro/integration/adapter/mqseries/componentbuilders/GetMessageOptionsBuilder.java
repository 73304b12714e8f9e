/*
 * Builds MQGetMessageOptions from the builder's settings: the options.MQC. and matchOptions.MQC.
 * keys become option and match bits via OptionsUtil.extract, other keys go to
 * OptionsUtil.setFields, and waitInterval is parsed here.
 */
package de.lanritro.integration.adapter.mqseries.componentbuilders;

import com.ibm.mq.MQC;
import com.ibm.mq.MQGetMessageOptions;

import de.lanritro.integration.adapter.mqseries.componentbuilders.util.OptionsUtil;
import de.lanritro.integration.util.reflection.ReflectionException;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GetMessageOptionsBuilder extends BasicBuilder {
	
	private static final Logger logger = Logger.getLogger(GetMessageOptionsBuilder.class); 
	
	private static final String GETMESSAGEOPTIONSWITHDOT = "options.MQC.";
	private static final String MATCHWITHDOT = "matchOptions.MQC.";
	private static final String WAITINTERVAL = "waitInterval";
	
	public GetMessageOptionsBuilder() {}

	public MQGetMessageOptions buildGetMessageOptions() throws ReflectionException {
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// The extracted value is added to the options of a fresh object, so the default options
		// stay in the sum.
		gmo.options = gmo.options + OptionsUtil.extract(getParameters(), GETMESSAGEOPTIONSWITHDOT);
		gmo.matchOptions = gmo.matchOptions + OptionsUtil.extract(getParameters(), MATCHWITHDOT);
		// These keys are handled in this method, so setFields gets them as prefixes to skip.
		List ignoredPrefix = new Vector();
		ignoredPrefix.add(GETMESSAGEOPTIONSWITHDOT);
		ignoredPrefix.add(MATCHWITHDOT);
		ignoredPrefix.add(WAITINTERVAL);
		OptionsUtil.setFields(gmo, getParameters(), ignoredPrefix);
	    String waitInterval = (String)getParameters().get(WAITINTERVAL);
	    // The check ignores case, so "mqc.mqwi_unlimited" also matches; "5000" gives 5000, while
	    // "5s" only logs a warning and leaves the default wait interval.
	    if (waitInterval != null && waitInterval.trim().equalsIgnoreCase("MQC.MQWI_UNLIMITED")) {
	    	gmo.waitInterval = MQC.MQWI_UNLIMITED;
	    } else if (waitInterval != null) {
	    try {
    	    gmo.waitInterval = Integer.parseInt(waitInterval);
    	} catch (NumberFormatException e) {
    	    logger.warn("waitInterval value was not parsable to Int. Value: "+waitInterval);
    	}
	    }
		return gmo;
	}
}
