package de.lanritro.integration.adapter.adk;

import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class TestMain {
	private static final Logger logger = Logger.getLogger(TestMain.class);
	
	public static void main(String[] args) throws IOException {
		Hashtable params = new Hashtable();
		// execute reads the "input" entry: the /X4ADK/AdapterCreation document in the file the
		// system property adk.input names.
		params.put("input", X4DocumentFactory.createX4Document(new FileInputStream(System.getProperty("adk.input", "C:\\Dokumente und Einstellungen\\user\\IdeaProjects\\MyADK_Adapter\\templates\\test.xml"))));
		ADKAdapter adapter = new ADKAdapter();
		logger.debug(adapter.execute(params));
	}
}
