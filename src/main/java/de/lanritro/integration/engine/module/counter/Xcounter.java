/*
 * Counts down a configured number of runs: each execution decrements the count and reports status
 * 0 while runs remain and 1 once it reaches zero or below. The count comes from either an XML
 * parameter element or a parameter map. As a stateful module it keeps the remaining count on the
 * instance between runs, and activation and passivation do nothing.
 */
package de.lanritro.integration.engine.module.counter;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.engine.X4StatefullModule;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.exceptions.iXconException;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;

public class Xcounter extends X4ModuleImpl implements X4Module, X4StatefullModule, X4ModuleStates {

	private static final long serialVersionUID = 1303929680399827396L;

	private static final Logger logger = Logger.getLogger(Xcounter.class);
	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * -1 marks an unset count; setParameters(Element) rejects any negative value.
	 */
	private int count = -1;

	public boolean setParameters(final Element paramElt) {
		if (paramElt == null) {
			return false;
		}

		try {
			// Each Parameter child needs name and value children; a missing one or a non-numeric
			// count ends in the catch, which logs and returns false.
			List ndlist = paramElt.selectNodes("./Parameter");
			Iterator it = ndlist.iterator();
			Node tmpNd;
			String paramName, paramValue;
			while (it.hasNext()) {
				tmpNd = (Node) it.next();
				paramName = tmpNd.selectSingleNode("./name").getText();
				paramValue = tmpNd.selectSingleNode("./value").getText();
				if (paramName.equalsIgnoreCase("count")) {
					count = Integer.parseInt(paramValue);
				}
			}

			logger.debug("Counter old setParameters count: " + count);

			if (count < 0) {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),
						new Object[] { MDC.getActionLabel(), "count", }));
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			LogHelper.generalError(ex);
		}
		return false;
	}

	@Override
	public boolean setParameters(final Map parameters) {
		super.setParameters(parameters);

		if (params.containsKey("count")) {
			// Accepts any value whose string form is an integer, e.g. the Integer 3 or the string
			// "3".
			count = Integer.parseInt(params.get("count").toString());
			logger.debug("Counter new setParameters count: " + count);
		} else {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),
					new Object[] { MDC.getActionLabel(), "count", }));
		}
		return true;
	}

	

	public void executeAction() throws iXconException {

		try {
			// Decrementing before the test means a count of 3 gives status 0, 0, then 1 on the
			// third run.
			count--;
			
			logger.debug("Count value: " + count);

			// counter not yet exhausted
			if (count > 0) {
				status = 0;
			} else {
				status = 1;
			}

		} catch (Exception e) {
			// On failure the counter is forced to zero and the error is rethrown as
			// iXconException.
			count = 0;
			status = -1;
			throw new iXconException(e.getMessage());
		}

	}

	@Override
	public boolean activateModule() {
		return true;
	}

	@Override
	public boolean passivateModule() {
		return true;
	}

	public void cleanUp() {

	}

}
