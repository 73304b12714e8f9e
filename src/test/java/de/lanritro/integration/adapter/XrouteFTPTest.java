package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.TransferRun.read;
import static de.lanritro.integration.adapter.TransferRun.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.server.X4Server;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * iXroute's FTP service in a workflow, through the FTP gateway of the web app, against an Apache
 * FtpServer on localhost:31021 (user x4, password secret), as transfer/ftp.xml names it.
 */
public class XrouteFTPTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static FtpServer server;

	private static File root;

	@BeforeClass
	public static void start() throws Exception {
		root = folder.newFolder("ftp");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(31021);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassivePorts("31030-31039");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		BaseUser user = new BaseUser();
		user.setName("x4");
		user.setPassword("secret");
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		factory.setUserManager(users.createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		X4Server.start();
		X4ConfigFactory.get().setValue("x4.webContainerURL", X4Server.url.substring(0, X4Server.url.indexOf("/X4/")));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void empty() {
		for (File f : root.listFiles())
			f.delete();
	}

	@Test
	public void filesAreSentListedReceivedAndDeleted() throws Exception {
		File local = folder.newFolder(), inbox = folder.newFolder();
		write(new File(local, "l1.txt"), "one");
		write(new File(local, "l2.txt"), "two");
		write(new File(local, "x.xml"), "<x/>");
		TransferRun run = new TransferRun("ftp.wrf", "Hello", "4", "lokalDir", local.getPath(), "8", "lokalDir",
				inbox.getAbsolutePath());
		for (int action = 1; action <= 10; action++)
			assertEquals("action " + action, 1, run.status(action));
		String list = run.result(5);
		assertTrue(list, list.contains(" size=\"10\">a.txt</file>"));
		assertTrue(list, list.contains(">l1.txt</file>") && list.contains(">l2.txt</file>") && list.contains(">in</directory>"));
		assertEquals("HelloHello", run.result(6));
		// multi-send deleted what it sent, multi-receive took the first two *.txt
		assertEquals(1, local.list().length);
		assertEquals("HelloHello", read(new File(inbox, "a.txt")));
		assertEquals("two", read(new File(inbox, "l2.txt")));
		assertEquals(2, inbox.list().length);
		// rename made renamed.txt of l1.txt, delete took it, deldir removed the empty directory
		assertEquals(0, root.list().length);
		// the password goes to the gateway in a POST body, not in the query that access logs record
		assertFalse(X4Server.queries.toString(), X4Server.queries.toString().contains("password="));
	}

	@Test
	public void activeModeGlobsAndDirectoryRules() throws Exception {
		write(new File(root, "a.txt"), "a");
		write(new File(root, "ab.txt"), "ab");
		write(new File(root, "b.xml"), "<b/>");
		write(new File(root, "box/sub/c.txt"), "c");
		TransferRun run = new TransferRun("ftprules.wrf", null);
		String list = run.result(1); // active mode, filter "?.txt;b*"
		assertEquals(1, run.status(1));
		assertTrue(list, list.contains(">a.txt</file>") && list.contains(">b.xml</file>") && list.contains(">box</directory>"));
		assertFalse(list, list.contains("ab.txt"));
		assertEquals(-1, run.status(2)); // action copy
		assertEquals("Unsupported operation.", run.result(2));
		assertEquals(0, run.status(3)); // list *.none
		assertTrue(run.result(3), run.result(3).endsWith("<list/>"));
		assertEquals(0, run.status(4)); // mkdir box: there already
		assertEquals(0, run.status(5)); // deldir nothere
		assertEquals(-1, run.status(6)); // deldir box: not empty
		assertEquals(1, run.status(7)); // deldir box, delete true
		assertFalse(new File(root, "box").exists());
	}

	@Test
	public void failuresGiveTheErrorStatus() throws Exception {
		final List<Socket> accepted = new ArrayList<Socket>();
		final ServerSocket silent = new ServerSocket(31028);
		Thread t = new Thread() {
			public void run() {
				try {
					while (true)
						accepted.add(silent.accept());
				} catch (Exception e) {
					// closed
				}
			}
		};
		t.start();
		TransferRun run;
		try {
			run = new TransferRun("ftperrors.wrf", "Hello");
		} finally {
			silent.close();
			for (Socket s : accepted)
				s.close();
		}
		for (int action = 1; action <= 4; action++) {
			assertEquals("action " + action, -1, run.status(action));
			assertEquals("General FTP Error (see log for details).", run.result(action));
		}
		assertTrue(run.log, run.log.contains("ERROR FTP connection error: Connection refused"));
		assertTrue(run.log, run.log.contains("ERROR FTP connection error: 530"));
		assertTrue(run.log, run.log.contains("ERROR FTP connection error: No such directory: /nothere/"));
		// the silent server: tried twice, each time out of time before the connection was made
		assertEquals(2, accepted.size());
		assertTrue(run.log, run.log.contains("WARN Trying to transfer, attempt 2"));
		assertTrue(run.log, run.log.contains("WARN Action Silent: time limit exceeded before the connection was started"));
		assertEquals(0, root.list().length);
	}

	@Test
	public void mainSendsThroughTheRouteItNames() throws Exception {
		File outbox = new File("src/test/resources/repository/10/transfer/outbox");
		try {
			write(new File(outbox, "poks5.html"), "<html/>");
			Xroute.main(new String[] { "10/transfer" });
			assertEquals("<html/>", read(new File(root, "poks5.html")));
			assertFalse(new File(outbox, "poks5.html").exists()); // delete true
		} finally {
			for (File f : outbox.listFiles())
				f.delete();
			outbox.delete();
		}
	}
}
