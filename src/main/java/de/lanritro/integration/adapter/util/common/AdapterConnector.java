/*
 * Bridges the routing interface to an adapter class: each execute call creates a new adapter,
 * connects it for the requested action, runs that action once and disconnects it. The action and
 * input come from the parameter table, and a failure is turned into a document holding the error
 * text with status -1. setAdapterClass must be called before execute.
 */
package de.lanritro.integration.adapter.util.common;

import de.lanritro.integration.adapter.XrouteInterface;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class AdapterConnector implements XrouteInterface, Serializable {

	private static final long serialVersionUID = -1915924493356133269L;

	private static final Logger logger = Logger.getLogger(AdapterConnector.class);

	/**
	 * Instantiated reflectively, so the class needs an accessible no-argument constructor;
	 * otherwise the error document is returned.
	 */
	private Class adapterClass;

	/**
	 * Shared across calls; this class only ever sets -1, so a value from an earlier call is not
	 * cleared here.
	 */
	private StatusHolder status = new StatusHolder();

	private Adapter adapter = null;
	// parameters
	private Hashtable params = null;

	public AdapterConnector() {
	}

	protected void setAdapterClass(Class adapterClass) {
		this.adapterClass = adapterClass;
	}

	public boolean Activate() {
		return true;
	}

	@Override
	public void init() {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public X4Document execute(Hashtable params) {

		// The table passed on each call replaces the stored one.
		if (params != null) {
			this.params = params;
		}

		Object obj = this.params.get("input");

		// Removed so that connect sees only settings. The removal stays in the stored table, so a
		// later call passing null has no input and a send then fails.
		this.params.remove("input");

		String action = (String) this.params.get("action");

		try {
			adapter = (Adapter) adapterClass.newInstance();
		} catch (Exception ex) {
			LogHelper.generalError(ex);
			status.setStatus(-1);
			return X4DocumentFactory.createX4Document(ex.toString(),
					"UTF-8", null);
		}

		logger.debug("Adapter: " + adapter + "\nAction: " + action);

		X4Document x4Doc = null;
		try {
			// Connect and start
			if (action.equals("send")) {
				adapter.connect(Adapter.SEND, this.params, status);
			}
			if (action.equals("receive")) {
				adapter.connect(Adapter.RECEIVE, this.params, status);
			}
			if (action.equals("list")) {
				adapter.connect(Adapter.BROWSE, this.params, status);
			}

			// Connect may report failure through status instead of throwing.
			if (status.getStatus() == -1) {
				return X4DocumentFactory.createX4Document(
						"Connection failed.", "UTF-8", null);
			}

			// Work
			if (action.equalsIgnoreCase("receive")) {
				x4Doc = adapter.receive(status);
				return x4Doc;
			}
			if (action.equalsIgnoreCase("list")) {
				x4Doc = adapter.browse(status);
				return x4Doc;
			}
			if (action.equalsIgnoreCase("send")) {
				// Only the first element of a list input is sent.
				if (obj instanceof List) {
					x4Doc = adapter.send((X4Document) ((List) obj).get(0),
							status);

				} else if (obj instanceof X4Document) {
					x4Doc = adapter.send((X4Document) obj, status);
				} else {
					throw new Exception("Send without input");
				}
				return x4Doc;
			}
		} catch (Exception ex) {
			LogHelper.generalError(ex);
			status.setStatus(-1);
			return X4DocumentFactory.createX4Document(ex.toString(),
					"UTF-8", null);
		} finally {
			// Runs after the returns in both try and catch; if disconnect throws, its error
			// document replaces the result.
			try {
				if (adapter != null) {
					adapter.disconnect();
				}
			} catch (AdapterException ex) {
				LogHelper.generalError(ex);
				return X4DocumentFactory.createX4Document(ex.toString(),
						"UTF-8", null);
			}
		}
		logger.debug("execute leave");
		// Reached only for an action other than send, receive or list, after disconnecting.
		return null;
	}

	@Override
	public boolean Passivate() {
		return true;
	}

	public int getStatus() {
		return status.getStatus();
	}

}
