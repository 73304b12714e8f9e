/*
 * Holds a connected queue manager as a closeable context parameter: close rolls back uncommitted
 * work and disconnects at most once, and finalize calls close as a fallback.
 */
package de.lanritro.integration.adapter.mqseries.componentbuilders;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import de.lanritro.integration.engine.context.api.CloseableContextParameter;
import de.lanritro.integration.logging.LogHelper;

public class QueueManagerHolder implements CloseableContextParameter {

	private MQQueueManager manager = null;
	private boolean isClosed = false;
	
	public QueueManagerHolder(MQQueueManager manager) {
		this.manager = manager;
	}

	public void close() {
		if (!isClosed) {
			try {
				this.manager.backout();
				this.manager.disconnect();
			} catch (MQException e) {
				LogHelper.generalError(e);
			}
			// The holder is marked closed even if backout or disconnect failed, so any later
			// close, including the one from finalize, does nothing.
			isClosed = true;
		}
	}

	public MQQueueManager getManager() {
		return manager;
	}

	public void setManager(MQQueueManager manager) {
		this.manager = manager;
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

}
