/*
 * Runs one workflow in process. It makes sure the de.lanritro.integration.urlhandlers package is
 * listed for URL protocol handlers, then builds a process instance through X4engineFactory from
 * the ConfigurationBean. It executes that instance and returns its end result.
 */
package de.lanritro.integration.starter.standalone;

import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.X4engineFactory;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

public class WorkflowExecutor {

	public static X4Document execute(ConfigurationBean config) {
		String packages = System.getProperty("java.protocol.handler.pkgs");
		// With no value set, the handler package becomes the only entry; an existing value a.b
		// becomes de.lanritro.integration.urlhandlers|a.b.
		if (packages == null) {
			System.setProperty("java.protocol.handler.pkgs",
					"de.lanritro.integration.urlhandlers");
		} else {

			// '|' separates entries in this property. An existing value that already starts with
			// "de.lanritro" is left unchanged.
			if (!packages.startsWith("de.lanritro"))
				System.setProperty("java.protocol.handler.pkgs",
						"de.lanritro.integration.urlhandlers|" + packages);
		}

	
		X4engine engine = null;
		// Non-blank content becomes a text/plain input document in the platform default charset,
		// labeled with the IANA name of file.encoding. Blank or null content passes no input
		// document.
		if(config.getContent()!=null&&config.getContent().trim().length()>0){
			engine = X4engineFactory
				.createProcessInstance(config.getUserId(), config.getWrfName(), config
				.getWrfId(), config.getPID(), null, X4DocumentFactory.createX4Document(config.getContent().getBytes(),MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")),"text/plain"), null, 0);
		}else{
			engine = X4engineFactory
			.createProcessInstance(config.getUserId(), config.getWrfName(), config
			.getWrfId(), config.getPID(), null, null, null, 0);
		}
		engine.execute();

		return engine.getEndResult();
	}

}
