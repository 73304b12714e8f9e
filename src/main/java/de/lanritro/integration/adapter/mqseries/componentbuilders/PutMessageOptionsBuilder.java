/*
 * Turns the builder's parameters into an MQPutMessageOptions in two passes over the same
 * parameters: flag extraction under the prefix, then field setting for everything else.
 */
package de.lanritro.integration.adapter.mqseries.componentbuilders;

import com.ibm.mq.MQPutMessageOptions;

import de.lanritro.integration.adapter.mqseries.componentbuilders.util.OptionsUtil;
import de.lanritro.integration.util.reflection.ReflectionException;

import java.util.List;
import java.util.Vector;

/**
 * Builds the put message options as GetMessageOptionsBuilder builds the get options: the
 * "options.MQC." flags set to true are added to the options, the other parameters set the fields
 * of the same name.
 */
public class PutMessageOptionsBuilder extends BasicBuilder {

	private static final String PUTMESSAGEOPTIONSWITHDOT = "options.MQC.";

	public PutMessageOptionsBuilder() {}

	public MQPutMessageOptions buildPutMessageOptions() throws ReflectionException {
		MQPutMessageOptions pmo = new MQPutMessageOptions();
		// The extracted flags are added on top of the value a new MQPutMessageOptions starts with.
		pmo.options = pmo.options + OptionsUtil.extract(getParameters(), PUTMESSAGEOPTIONSWITHDOT);
		List ignoredPrefix = new Vector();
		// Without this exclusion the flag parameters would also be taken as field names.
		ignoredPrefix.add(PUTMESSAGEOPTIONSWITHDOT);
		OptionsUtil.setFields(pmo, getParameters(), ignoredPrefix);
		return pmo;
	}
}
