/*
 * Drives the adapter generator through its process and its three command-line entry points,
 * checking the Java sources they write. JUnit builds a new instance per test method, so each test
 * gets a fresh temporary folder from the constructor, and clean deletes it afterwards. The
 * velocity.log that may appear in the working folder is removed after the class only if it was not
 * there before.
 */
package de.lanritro.integration.adapter.adk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * ADKAdapter in the process hosts/adk.wrf, and its console and test mains, with the templates of
 * src/main/resources/de/lanritro/integration/adapter/adk/templates.
 */
public class ADKAdapterTest {

	/** Velocity logs to this file of the working folder */
	private static final File VELOCITY_LOG = new File("velocity.log");

	/**
	 * Read once at class load, before any test can create the log, so cleanVelocityLog knows
	 * whether the file came from this run.
	 */
	private static final boolean velocityLogExisted = VELOCITY_LOG.exists();

	private final Path dest;

	public ADKAdapterTest() throws Exception {
		dest = Files.createTempDirectory("adk");
	}

	@After
	public void clean() throws Exception {
		Stream<Path> files = Files.walk(dest);
		// Reverse path order puts children before their parent folders, since a folder only
		// deletes once it is empty.
		files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		files.close();
	}

	@AfterClass
	public static void cleanVelocityLog() {
		if (!velocityLogExisted)
			VELOCITY_LOG.delete();
	}

	/**
	 * Builds the creation request; the values are inserted unescaped, so they must not contain XML
	 * markup characters.
	 */
	private static String creation(String type, String pkg, String classname, Path dest) {
		return "<X4ADK><AdapterCreation><adk.adaptertype>" + type + "</adk.adaptertype><adk.author>Jane Doe</adk.author><adk.package>" + pkg
				+ "</adk.package><adk.classname>" + classname + "</adk.classname><adk.destinationfolder>" + dest
				+ "</adk.destinationfolder></AdapterCreation></X4ADK>";
	}

	/**
	 * Maps the package to folders as a Java source tree does, e.g. com.example.x4 and Route give
	 * dest/com/example/x4/Route.java.
	 */
	private String source(String pkg, String classname) throws Exception {
		return new String(Files.readAllBytes(dest.resolve(pkg.replace('.', '/') + "/" + classname + ".java")), "UTF-8");
	}

	@Test
	public void writesTheSourceOfTheTypeAndRefusesOtherTypesAndPathsOutside() throws Exception {
		WorkflowRun run = new WorkflowRun("hosts/adk.wrf", creation("ixroute", "com.example.x4", "Route", dest));
		assertEquals("1", run.actionFile("status", 1));
		String source = source("com.example.x4", "Route");
		assertTrue(source, source.startsWith("package com.example.x4;"));
		assertTrue(source, source.contains("@author Jane Doe"));
		assertTrue(source, source.contains("public class Route implements XrouteInterface {"));

		// An unknown type and a class name that climbs out of the destination both end with status
		// -1; dest/a/../../B.java resolves to the parent of dest, which the next assertion
		// confirms stayed empty.
		assertEquals("-1", new WorkflowRun("hosts/adk.wrf", creation("IXFOO", "a", "B", dest)).actionFile("status", 1));
		assertEquals("-1", new WorkflowRun("hosts/adk.wrf", creation("IXADMAN", "a", "../../B", dest)).actionFile("status", 1));
		assertFalse(new File(dest.getParent().toFile(), "B.java").exists());
	}

	@Test
	public void theMainsGenerateFromTheirValues() throws Exception {
		File input = dest.resolve("test.xml").toFile();
		Files.write(input.toPath(), creation("IXADMAN", "com.example.one", "One", dest).getBytes("UTF-8"));
		// The property stays set for the rest of the JVM and points TestMain at the request file
		// written above.
		System.setProperty("adk.input", input.getPath());
		TestMain.main(new String[0]);
		assertTrue(source("com.example.one", "One").contains("public class One implements XadManInterface {"));

		// TestMain2 gets only the destination folder; the assertion shows it writes a fixed
		// package and class name.
		System.setProperty("adk.destinationfolder", dest.toString());
		TestMain2.main(new String[0]);
		assertTrue(source("de.lanritro.integration.adapter.myadapter", "MyAdapter").contains("implements XrouteInterface"));

		// TestADK_WithMain asks again after an answer that is not one of the types; its folder is "result"
		InputStream in = System.in;
		// Each line answers one prompt in order; 1 is the type choice that follows the refused x.
		System.setIn(new ByteArrayInputStream("x\n1\nJohn Doe\ncom.example.two\nTwo\n".getBytes()));
		File result = new File("result");
		try {
			TestADK_WithMain.main(new String[0]);
			String two = new String(Files.readAllBytes(new File(result, "com/example/two/Two.java").toPath()), "UTF-8");
			assertTrue(two, two.contains("@author John Doe"));
		} finally {
			// System.in is restored and the relative result folder removed even if the main fails,
			// so no other code is fed this input or finds the folder.
			System.setIn(in);
			if (result.exists()) {
				Stream<Path> files = Files.walk(result.toPath());
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				files.close();
			}
		}
	}
}
