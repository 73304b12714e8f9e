/*
 * JMX interface WsService exposes: names, counter, reset, in-service flag.
 */
package de.lanritro.integration.starter.wsstarter2;

public interface WsServiceMBean {
	
	String getUrlPart();
	
	String getName();
	
	long getCounter();

	boolean isInService();
	
	void setInService(boolean inService);

	public void resetCounter();
}
