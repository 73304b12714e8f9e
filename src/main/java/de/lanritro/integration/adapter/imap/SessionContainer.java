/*
 * Holds one IMAP Store so it can be parked in the engine context and reused; the reference never
 * changes after construction.
 */
package de.lanritro.integration.adapter.imap;

import javax.mail.Store;

/**
 * An IMAP store kept in the engine context under the route id of the configuration bean followed
 * by the PID; Connection uses it instead of opening a new one.
 */
public class SessionContainer {

	private Store imapStore;

	public SessionContainer(Store imapStore) {
		this.imapStore = imapStore;
	}

	public Store getImapStore() {
		return imapStore;
	}
}
