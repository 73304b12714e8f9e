/* Stand-in for SAP JCo 3 (com.sap.conn.jco, sapjco3.jar with its native library), which no registry serves and which needs an SAP system: the members the JCo 3 SAP adapter and explorer call, on the JCo 2 stand-in com.sap.mw.jco and the in-memory system com.sap.standin.SAPSystem. */
package com.sap.conn.jco;

import com.sap.mw.jco.JCO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class JCoDestinationManager {

	/** Reads the destination from the file &lt;name&gt;.jcoDestination in the working directory, as JCo does by default, and logs on. */
	public static JCoDestination getDestination(String name) throws JCoException {
		File file = new File(name + ".jcoDestination");
		if (!file.isFile())
			throw new JCoException("Destination " + name + " does not exist");
		Properties properties = new Properties();
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			JCO.Client client = JCO.createClient(properties);
			client.connect();
			return new JCoDestination(name, client);
		} catch (IOException e) {
			throw new JCoException("Destination " + name + " can not be read: " + e.getMessage());
		} catch (JCO.Exception e) {
			throw new JCoException(e.getMessage());
		}
	}
}
