/*
 * Mutable status cell that a callee sets and the caller reads afterwards; setStatus accepts any
 * int without checking.
 */
package de.lanritro.integration.adapter.util.common;

import java.io.Serializable;

/**
 * the status of an adapter call: 1 ok (the start value), 0 no data, -1 error
 */
public class StatusHolder implements Serializable {

	private static final long serialVersionUID = 4211934527313937361L;

	private int status = 1;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
