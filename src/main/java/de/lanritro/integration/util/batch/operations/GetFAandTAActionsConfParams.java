/*
 * Reads a process document and builds two maps from action label to configured value. iXadMan
 * actions map to their 'adapter' parameter, and iXroute actions map to their 'route' parameter.
 * Both maps are new on each apply, so the getters describe only the last file and return null
 * before the first apply.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class GetFAandTAActionsConfParams implements Operation {

	private ReadDocument reader = new ReadDocument();
	private Map faAdapters = null;
	private Map traAdapters = null;

	public void apply(File file) {
		faAdapters = new HashMap();
		traAdapters = new HashMap();
		reader.apply(file);
		Document process = reader.getDocument();

		//Getting FA adapter from process
		List actionsEl = process.getRootElement().selectNodes("Actions/Action[Module = 'iXadMan']");
		Iterator iterator = actionsEl.iterator();
		while (iterator.hasNext()) {
			Element admanAction = (Element) iterator.next();
			// A missing Label or parameter node yields null from selectSingleNode, and the
			// exception ends apply with the maps only partly filled.
			String faConfig = admanAction.selectSingleNode("Parameters/Parameter[name='adapter']/value").getText();
			String adapterName = admanAction.selectSingleNode("Label").getText();
			// Keyed by label, so two adapter actions with the same label keep only the later
			// value.
			faAdapters.put(adapterName,faConfig);
		}

		//Getting TRA adapter from process
		actionsEl = process.getRootElement().selectNodes("Actions/Action[Module = 'iXroute']");
		Iterator routeIterator = actionsEl.iterator();
		while (routeIterator.hasNext()) {
			Element admanAction = (Element) routeIterator.next();
			String taConfig = admanAction.selectSingleNode("Parameters/Parameter[name='route']/value").getText();
			String adapterName = admanAction.selectSingleNode("Label").getText();
			// Same rule as the adapter map: a repeated route label overwrites the earlier entry.
			traAdapters.put(adapterName,taConfig);
		}
	}

	public String summary() {
		return null;
	}

	public Map getFaAdapters() {
		return faAdapters;
	}

	public Map getTraAdapters() {
		return traAdapters;
	}

}
