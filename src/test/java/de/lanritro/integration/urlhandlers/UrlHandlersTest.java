/*
 * Runs the url workflows through the standalone Main and compares what they write. xstore: URLs
 * are read once for each of the three methods, while context: and globalcontext: URLs run in this
 * JVM on the given input.
 */
package de.lanritro.integration.urlhandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.server.X4Server;
import de.lanritro.integration.starter.standalone.Main;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * xstore:, context: and globalcontext: URLs read by a workflow of the standalone start.
 */
public class UrlHandlersTest {

	/**
	 * With method null the workflow runs in this JVM on the input. Otherwise a child JVM gets the
	 * method, the config file and the server's base URL, and no input.
	 */
	private static String run(String wrf, String input, String method) throws Exception {
		File out = new File("target/url-" + wrf + "-" + method + ".txt");
		out.delete();
		if (method == null) {
			Main.main(new String[] { "--user", "10", "--wrf", "url/" + wrf, "--input", input, "--output", out.getPath() });
		} else {
			// x4.xstoreurl.method is read once per JVM
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			assertEquals(0, new ProcessBuilder(java, "-Dx4.xstoreurl.method=" + method,
					"-Dx4.config.file=" + System.getProperty("x4.config.file"), "-Dx4.url=" + X4Server.url.replaceAll("/X4/$", ""),
					"-cp", System.getProperty("java.class.path"), Main.class.getName(), "--user", "10", "--wrf", "url/" + wrf,
					"--output", out.getPath()).inheritIO().start().waitFor());
		}
		// Null means the workflow wrote no output file.
		return out.exists() ? new String(Files.readAllBytes(out.toPath()), "UTF-8") : null;
	}

	@Test
	public void xstoreUrlsByEachMethod() throws Exception {
		X4Server.start(); // serves the remote repository and the selectBinary servlet
		String[] methods = { "standalone", "remote", "http" };
		for (int i = 0; i < methods.length; i++)
			assertEquals(methods[i], "stored in the repository", run("xstore.wrf", null, methods[i]));
	}

	@Test
	public void contextAndGlobalContextUrls() throws Exception {
		assertEquals("from the input", run("contexts.wrf", "from the input", null));
		// Using a globalcontext: URL leaves the GlobalContextManager MBean registered in this JVM.
		assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(
				new ObjectName("de.lanritro.X4:name=GlobalContextManager")));
	}
}
