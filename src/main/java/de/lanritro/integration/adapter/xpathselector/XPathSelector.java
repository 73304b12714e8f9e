/*
 * Selects nodes from the input document with the configured XPath and returns one matched node per
 * call as its own document. In for-each mode the selection is kept as a cursor in the engine
 * context under the configured id, so successive calls walk through the matches. After the last
 * match the cursor is removed, and the next call selects again from the start. doClear drops the
 * cursor early. init must run before doSelect or doClear, because it supplies the status object
 * both of them set.
 */
package de.lanritro.integration.adapter.xpathselector;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;

public class XPathSelector implements Adapter {

	/**
	 * Returned by getConfigurationBean and filled in from outside; its id is also the key of the
	 * cursor in the engine context.
	 */
	private XPathSelectorConfig config = new XPathSelectorConfig();
	private Status status = null;

	@Override
	public void cleanup() throws AdapterException {

	}

	@Override
	public Object getConfigurationBean() {
		return config;
	}

	@Override
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
		// An id of 0 counts as unset, so the action id is used instead: with id 0 and actionId 42,
		// the context key becomes "42".
		if (config.getId() == 0) {
			config.setId(actionId);
		}
	}

	public X4Document doSelect(final X4Document input) {
		X4Document result = null;

		final EngineContext context = ProcessContext.getEngineContext();
		final Object obj = context.getObject(Long.toString(this.config.getId()));
		XPathSelectedNodes nodes = null;
		try {
			// A cursor left by an earlier call is reused, so a for-each sequence carries on from
			// where it stopped.
			if ((obj != null) && (obj instanceof XPathSelectedNodes)) {
				nodes = (XPathSelectedNodes) obj;
			} else {
				// Without for-each, nothing is stored, so every call selects again and returns the
				// first match. With for-each and three matches, the calls return matches 1, 2 and
				// 3, then null.
				final List nodesList = input.getAsDocument().selectNodes(this.config.getXpath());
				nodes = new XPathSelectedNodes(nodesList, input.getEncoding());
				if (this.config.isForEach()) {
					context.setObject(Long.toString(this.config.getId()), nodes);
				}
			}

			if (null == nodes) {
				this.status.setError();
				result = null;
			} else {
				if (nodes.hasNext()) {
					result = nodes.getNext();
					this.status.setOk();
				} else {
					result = null;
					// Running out of matches is reported through the timeout-exceeded status with
					// a null result, which marks the end of the sequence.
					this.status.setTimeoutExceed();
					if (this.config.isForEach()) {
						context.removeObject(Long.toString(this.config.getId()));
					}
				}
			}

		} catch (final DocumentException e) {
			// A document that cannot be parsed gives an error-text document with an error status
			// instead of null.
			LogHelper.generalError(e);
			this.status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		return result;
	}

	/**
	 * Removing the cursor makes the next doSelect start from the first match. On success the
	 * result is null and the status is ok.
	 */
	public X4Document doClear(final X4Document input) {
		X4Document result = null;

		try {
			final EngineContext context = ProcessContext.getEngineContext();
			context.removeObject(Long.toString(this.config.getId()));
			this.status.setOk();
		} catch (final Exception e) {
			LogHelper.generalError(e);
			this.status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}

		return result;
	}

	public class XPathSelectorConfig {
		String xpath = null;
		/**
		 * For-each is on by default, so cursors are cached unless the configuration turns it off.
		 */
		boolean forEach = true;
		private long id = 0;

		public long getId() {
			return this.id;
		}

		public void setId(final long id) {
			this.id = id;
		}

		public boolean isForEach() {
			return this.forEach;
		}

		public void setForEach(final boolean forEach) {
			this.forEach = forEach;
		}

		public String getXpath() {
			return this.xpath;
		}

		public void setXpath(final String xpath) {
			this.xpath = xpath;
		}
	}

	/**
	 * A forward-only cursor over the matched nodes; index never goes back, and each node is
	 * returned once.
	 */
	public class XPathSelectedNodes {
		private List nodeList = null;
		private int index = 0;
		private String encoding = null;

		public XPathSelectedNodes(final List nodes, final String encoding) {
			this.nodeList = nodes;
			this.encoding = encoding;
		}

		public boolean hasNext() {
			if (this.index < this.nodeList.size()) {
				return true;
			} else {
				return false;
			}
		}

		public X4Document getNext() {
			if (this.index < this.nodeList.size()) {
				final Node node = (Node) this.nodeList.get(this.index++);
				return X4DocumentFactory.createX4Document(getNodeAsString(node), this.encoding, null);
			} else {
				return null;
			}
		}

		private String getNodeAsString(final Node node) {
			String result = null;
			// Elements are serialised with their markup; attributes, text and other nodes give
			// only their text value.
			if (node instanceof Element) {
				result = node.asXML();
			} else {
				result = node.getText();
			}

			return result;
		}
	}
}
