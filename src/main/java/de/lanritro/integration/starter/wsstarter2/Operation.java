/*
 * Settings of one web-service operation, filled by WsService; faultLevel defaults to -1.
 */
package de.lanritro.integration.starter.wsstarter2;

class Operation {
	public String name;
	public String x4User;
	public String x4Process;
	public int faultLevel=-1;
	public IOModel io;
	
}
