/*
 * Contract for adapters driven by AdapterConnector. The connector calls connect with one of the
 * task constants and the parameter table, then send, receive or browse, then disconnect, and
 * status is reported through the shared StatusHolder.
 */
package de.lanritro.integration.adapter.util.common;

import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;

public interface Adapter {

	public static final int RECEIVE = 0;
	public static final int SEND = 1;
	public static final int BROWSE = 2;

	public void setixstore(Xstore s);

	public void connect(int task, @SuppressWarnings("rawtypes") Hashtable hashtable, StatusHolder status) throws AdapterException;

	public X4Document send(X4Document p_doc, StatusHolder status) throws AdapterException;
	public X4Document receive(StatusHolder status) throws AdapterException;
	public X4Document browse(StatusHolder status) throws AdapterException;

	public void disconnect() throws AdapterException;

}
