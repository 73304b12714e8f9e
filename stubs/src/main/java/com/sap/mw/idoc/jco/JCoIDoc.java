/* Stand-in for the SAP IDoc class library's JCo 2 binding (com.sap.mw.idoc.jco), which no registry serves: IDoc repositories and documents on the in-memory system com.sap.standin.SAPSystem, and the IDoc server to which a client of jco.client.tpname sends IDocs. */
package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.sap.standin.SAPSystem;

import java.util.Properties;

import org.dom4j.Element;

public class JCoIDoc {

	/**
	 * The client or pool is ignored. createDocument reads IDoc types from the in-memory system,
	 * while the library loads them from SAP.
	 */
	public static IDoc.Repository createRepository(String name, JCO.Client client) {
		return new IDoc.Repository(name);
	}

	public static IDoc.Repository createRepository(String name, String poolName) {
		return new IDoc.Repository(name);
	}

	/** @return an empty IDoc of the type */
	public static IDoc.Document createDocument(IDoc.Repository repository, String type) {
		Element def = SAPSystem.get().idocType(type);
		if (def == null)
			throw new IDoc.Exception("IDoc type " + type + " is unknown to the system");
		return new IDoc.Document(def);
	}

	/** A JCo server that also takes IDocs: they come to handleRequest(IDoc.DocumentList). */
	public static class Server extends JCO.Server {

		public Server(Properties properties, IRepository repository, IDoc.Repository idocRepository) {
			super(properties, repository);
		}

		protected void handleRequest(IDoc.DocumentList documents) throws Exception {
		}

		/** The IDoc of a client, under its TID as the system sends IDocs. */
		public void deliver(IDoc.Document idoc, String tid) {
			idoc.received();
			final IDoc.DocumentList documents = new IDoc.DocumentList(idoc);
			transact(tid, new Work() {
				public void run() throws Exception {
					handleRequest(documents);
				}
			});
		}
	}
}
