/*
 * JMS queue adapter built like the HTTP one: AdapterConnector does the work, and the constructor
 * only registers the jms package's AdapterImpl as its adapter class.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.jms.AdapterImpl;
import de.lanritro.integration.adapter.util.common.AdapterConnector;

import java.io.Serializable;

public class XrouteJMSqueue extends AdapterConnector  implements Serializable{

	private static final long serialVersionUID = -4260927601216264973L;

	public XrouteJMSqueue() {
		super.setAdapterClass(AdapterImpl.class);
	}
}
