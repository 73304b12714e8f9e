package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.TransferRun.read;
import static de.lanritro.integration.adapter.TransferRun.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.server.X4Server;
import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Collections;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * iXroute's SFTP service in a workflow, through the SFTP gateway of the web app, against an
 * Apache MINA sshd on localhost:31022 (user x4, password secret; user keyuser with the key the
 * test makes), as transfer/sftp.xml names it.
 */
public class XrouteSFTPTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static SshServer server;

	private static File root;

	private static String key;

	@BeforeClass
	public static void start() throws Exception {
		root = folder.newFolder("sftp");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		final KeyPair pair = generator.generateKeyPair();
		key = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(pair.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n";
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(31022);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String user, String password, ServerSession session) {
				return user.equals("x4") && password.equals("secret");
			}
		});
		server.setPublickeyAuthenticator(new PublickeyAuthenticator() {
			public boolean authenticate(String user, PublicKey publicKey, ServerSession session) {
				return user.equals("keyuser") && KeyUtils.compareKeys(publicKey, pair.getPublic());
			}
		});
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();
		X4Server.start();
		X4ConfigFactory.get().setValue("x4.webContainerURL", X4Server.url.substring(0, X4Server.url.indexOf("/X4/")));
	}

	@AfterClass
	public static void stop() throws Exception {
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
		File tmp = new File(X4ConfigFactory.get().getValue("x4.temporaryDir"), "SFTP");
		tmp.delete();
		TransferRun run = new TransferRun("sftp.wrf", "Hello", "3", "lokalDir", local.getPath(), "7", "lokalDir",
				inbox.getAbsolutePath());
		for (int action = 1; action <= 9; action++)
			assertEquals("action " + action, 1, run.status(action));
		String list = run.result(4);
		assertTrue(list, list.contains(" size=\"5\">a.txt</file>"));
		assertTrue(list, list.contains(">l1.txt</file>") && list.contains(">l2.txt</file>") && list.contains(">in</directory>"));
		assertEquals("Hello", run.result(5));
		// multi-send deleted what it sent, multi-receive took the first two *.txt
		assertEquals(1, local.list().length);
		assertEquals("Hello", read(new File(inbox, "a.txt")));
		assertEquals("two", read(new File(inbox, "l2.txt")));
		assertEquals(2, inbox.list().length);
		// rename made renamed.txt of l1.txt, delete took it, rmdir removed the empty directory
		assertEquals(0, root.list().length);
		// the temporary file of the send was in the SFTP folder and is gone
		assertTrue(tmp.isDirectory());
		assertEquals(0, tmp.list().length);
		// the password goes to the gateway in a POST body, not in the query that access logs record
		assertFalse(X4Server.queries.toString(), X4Server.queries.toString().contains("password="));
	}

	@Test
	public void loginAndDirectoryRules() throws Exception {
		write(new File(root, "box/sub/a.txt"), "a");
		// the key of user 10 in the repository, as transfer/sftprules.wrf names it
		File keyFile = write(new File("src/test/resources/repository/10/transfer/id_rsa"), key);
		TransferRun run;
		try {
			run = new TransferRun("sftprules.wrf", null);
		} finally {
			keyFile.delete();
		}
		assertEquals(-1, run.status(1)); // rmdir box
		assertTrue(run.log, run.log.contains("ERROR FTP directory is not empty: box"));
		assertEquals(1, run.status(2)); // rmdir box, recursive
		assertFalse(new File(root, "box").exists());
		assertEquals(0, run.status(3)); // list as keyuser: nothing there
		assertEquals("<list/>", run.result(3).substring(run.result(3).indexOf("<list")));
		assertEquals(-1, run.status(4)); // wrong password
		assertTrue(run.log, run.log.contains("ERROR FTP connection error: login failed"));
		assertEquals(-1, run.status(5)); // dir /nothere
		assertTrue(run.log, run.log.contains("ERROR Directory doesn't exist!"));
		assertEquals(-1, run.status(6)); // action copy
		assertEquals("Unsupported operation.", run.result(6));
		assertFalse(X4Server.queries.toString(), X4Server.queries.toString().contains("privatekey="));
	}
}
