/*
 * Wraps a JCo client as a context parameter that can be closed. close either disconnects the
 * client or returns it to the JCo pool, depending on the flag given at construction. Only the
 * first close acts, and finalize calls close as a fallback.
 */
package de.lanritro.integration.adapter.sapadapter;

import com.sap.mw.jco.JCO;

import de.lanritro.integration.engine.context.api.CloseableContextParameter;
import de.lanritro.integration.logging.LogHelper;

import org.apache.log4j.Logger;

public class SAPConnectionHolder implements CloseableContextParameter {
	private static final Logger logger = Logger.getLogger(SAPConnectionHolder.class);

	private JCO.Client myConnection = null;
	private boolean isClosed = false;
	private boolean usePool = false;

	public SAPConnectionHolder(JCO.Client connection, boolean pool) {
		myConnection = connection;
		usePool = pool;
	}

	@Override
	public void close() {
		logger.debug("SAPConnectionHolder close: " + isClosed);

		// After the first close, further calls, including the one from finalize, do nothing.
		if (!isClosed) {
			try {
				if (!usePool) {
					myConnection.disconnect();
				}
				else {
					JCO.releaseClient(myConnection);
				}
			}
			catch (Exception e) {
				LogHelper.generalError(e);
			}
			// Set even when disconnecting or releasing throws, so a failed close is not retried.
			isClosed = true;
			logger.debug("closed transactional connection");
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public JCO.Client getMyConnection() {
		return myConnection;
	}

	public void setMyConnection(JCO.Client myConnection) {
		this.myConnection = myConnection;
	}
}
