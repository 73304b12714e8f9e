/*
 * Pauses the calling thread for a configured duration, then passes the input on as the result with
 * status 1. The duration comes as an H:m:s string from an XML parameter element or a parameter
 * map. executeAction parses it, adds its hours, minutes and seconds to the current time and sleeps
 * until that moment. Parse or sleep failures set status -1 and throw iXconException.
 */
package de.lanritro.integration.engine.module.timer;

import de.lanritro.integration.engine.X4Module;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4ModuleStates;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.exceptions.iXconException;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class Xtimer extends X4ModuleImpl implements X4Module, X4ModuleStates {

	private static final long serialVersionUID = 6014166594669160771L;
	/**
	 * Held as text and parsed again on every run, so a bad value is only caught at execution.
	 */
	private String sleep_time = null;
	
	private static final Logger logger = Logger.getLogger(Xtimer.class);
	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	public boolean setParameters(final Element params) {
		if (params == null) {
			return false;
		}

		try {
			List ndlist = params.selectNodes("./Parameter");
			Iterator it = ndlist.iterator();
			Element tmpNd;
			String paramName, paramValue;
			while (it.hasNext()) {
				// Each Parameter node is cast to Element and must have name and value children;
				// otherwise the catch logs and returns false.
				tmpNd = (Element) it.next();
				paramName = tmpNd.selectSingleNode("./name").getText();
				paramValue = tmpNd.selectSingleNode("./value").getText();
				if (paramName.equalsIgnoreCase("sleep_time")) {
					sleep_time = paramValue;
				}
			}
			if (sleep_time == null) {
				logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),
						new Object[] { MDC.getActionLabel(), "sleep_time" }));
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

		if (params.containsKey("sleep_time")) {
			sleep_time = params.get("sleep_time").toString();
			return true;
		} else {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"),
					new Object[] { MDC.getActionLabel(), "sleep_time" }));
			return false;
		}

	}

	public void executeAction() throws iXconException {
		
		Date currentDate = new Date();
		// The pattern reads a duration, e.g. "1:30:0" yields hour 1, minute 30 and second 0; the
		// calendar date of the parsed value is not used.
		SimpleDateFormat df = new SimpleDateFormat("H:m:s");
		Date d = new java.util.Date();

		try {
			d = df.parse(sleep_time);
		} catch (ParseException dpe) {
			status = -1;
			throw new iXconException("Incorrectly defined time.");
		}

		Calendar c = Calendar.getInstance();
		c.setTime(d);

		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		int s = c.get(Calendar.SECOND);

		// wake-up time is now plus the configured duration
		c.setTime(currentDate);

		c.add(Calendar.HOUR, h);
		c.add(Calendar.MINUTE, m);
		c.add(Calendar.SECOND, s);

		d = c.getTime();

		
		try {
			logger.debug("Sleeping until: " + d.toString());
			
			// The remaining time is checked first because Thread.sleep throws on a negative
			// argument, which a zero duration would produce once time has passed.
			if (d.getTime() - System.currentTimeMillis() > 0) {
				Thread.sleep(d.getTime() - System.currentTimeMillis());
			}

		} catch (Exception ex) {
			status = -1;
			throw new iXconException("Can not call iXserv setTimer function.");
		}
		// The input reaches the result only after the full sleep.
		result = input;
		status = 1;

	}

	public void cleanUp() {

	}

	@Override
	public boolean activateModule() {
		return true;
	}

	@Override
	public boolean passivateModule() {
		return true;
	}

}
