package de.lanritro.integration.adapter.sapadapterJCO3;

import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;

import de.lanritro.integration.engine.context.api.CloseableContextParameter;
import de.lanritro.integration.logging.LogHelper;

import org.apache.log4j.Logger;

/**
 * holds JDCO connections in the context
 *
 *
 */
public class SAPConnectionHolder implements CloseableContextParameter {



	/**
	 * logger
	 */
	private final static Logger logger = Logger.getLogger(SAPConnectionHolder.class);

	private JCoDestination myConnection = null;

	/**
	 * is closed ?
	 */
	private boolean isClosed = false;

	/**
	 * Construct a new instance and stores the given connection-object
	 *
	 * @param connection	The connection stored in this object.
	 */
	public SAPConnectionHolder(JCoDestination connection) {
		myConnection = connection;
	}

	/**
	 * Safe to call repeatedly. The context is ended only on the first call.
	 */
	public void close() {
		logger.debug("SAPConnectionHolder close: " +  isClosed);
		if(!isClosed) {
			try {
				JCoContext.end(myConnection);
			} catch (Exception e) {
				LogHelper.generalError(e);
			}
			// Marked closed even if ending the context failed, so later calls never retry.
			isClosed = true;
			logger.debug("closed transactional connection");
		}

	}

	/**
	 * close this connection if gc happen
	 */
    @Override
    protected void finalize() throws Throwable {
        // Fallback so the context is ended when the holder is garbage collected without being
        // closed.
        close();
        super.finalize();
    }

    public JCoDestination getMyConnection() {
        return myConnection;
    }

    public void setMyConnection(JCoDestination myConnection) {
        this.myConnection = myConnection;
    }
}
