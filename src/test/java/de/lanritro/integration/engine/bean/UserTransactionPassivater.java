package de.lanritro.integration.engine.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.UserTransaction;

import org.apache.openejb.OpenEJB;
import org.apache.openejb.SystemException;
import org.apache.openejb.core.CoreUserTransaction;
import org.apache.openejb.core.stateful.PassivationStrategy;

/**
 * Passivation of the test container: serializes each passivated bean and reads it back on
 * activation. A bean's UserTransaction (iXengineEJB keeps it, and so does its engine) is written
 * as a reference and comes back as the container's, as the EJB spec asks of a container; OpenEJB's
 * own passivater fails on it because its UserTransaction is not serializable.
 */
public class UserTransactionPassivater implements PassivationStrategy {

	private static class UserTransactionRef implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	private final Map store = new ConcurrentHashMap();

	public void init(Properties props) {
	}

	public void passivate(Map hash) throws SystemException {
		try {
			for (Iterator it = hash.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes) {
					{
						enableReplaceObject(true);
					}

					protected Object replaceObject(Object obj) {
						return obj instanceof UserTransaction ? new UserTransactionRef() : obj;
					}
				};
				out.writeObject(entry.getValue());
				out.close();
				store.put(entry.getKey(), bytes.toByteArray());
			}
		} catch (IOException e) {
			throw new SystemException(e);
		}
	}

	public Object activate(Object primaryKey) throws SystemException {
		byte[] bytes = (byte[]) store.remove(primaryKey);
		if (bytes == null)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				{
					enableResolveObject(true);
				}

				protected Object resolveObject(Object obj) {
					return obj instanceof UserTransactionRef ? new CoreUserTransaction(OpenEJB.getTransactionManager()) : obj;
				}
			};
			return in.readObject();
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}
}
