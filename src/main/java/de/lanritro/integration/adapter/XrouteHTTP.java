/*
 * HTTP adapter whose behaviour comes entirely from AdapterConnector; the constructor only
 * registers the http package's AdapterImpl as the adapter class.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.http.AdapterImpl;
import de.lanritro.integration.adapter.util.common.AdapterConnector;



public class XrouteHTTP extends AdapterConnector implements XrouteInterface{




	private static final long serialVersionUID = 5232324376370561776L;
	
	public XrouteHTTP() {
		super.setAdapterClass(AdapterImpl.class);
	}

}
