/*
 * Creates a keystore with Peer.keystore and runs web/wss.wrf once for the class on a small SOAP
 * envelope. Each test then reads the result and status files of that single run. Actions 1 to 4
 * add a timestamp, sign, encrypt the body and decrypt. Action 5 adds a username token, and actions
 * 6 and 7 must fail. A second process, web/wssdecode.wrf, checks that a body changed after signing
 * is rejected.
 */
package de.lanritro.integration.adapter.wssecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.http.Peer;
import de.lanritro.integration.engine.WorkflowRun;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WSSecurityAdapter in a process, with a keystore made by the test: a timestamped envelope is
 * signed, its body encrypted, then decrypted with the signature and timestamp checked.
 */
public class WSSecurityAdapterTest {

	private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><hello>X4</hello></s:Body></s:Envelope>";

	private static File keystore;

	/**
	 * Shared by all tests. They only read its action files, so their order does not matter.
	 */
	private static WorkflowRun run;

	@BeforeClass
	public static void runProcess() throws Exception {
		keystore = Peer.keystore("target/web/wss.jks", "secret");
		run = new WorkflowRun("web/wss.wrf", ENVELOPE);
	}

	@AfterClass
	public static void removeKeystore() {
		// Removes the keystore file that runProcess wrote below target.
		keystore.delete();
	}

	@Test
	public void timestampSignEncryptAndDecrypt() throws Exception {
		assertTrue(run.actionFile("result", 1).contains("<wsu:Timestamp"));
		String signed = run.actionFile("result", 2);
		assertTrue(signed.contains("<ds:Signature"));
		// Signing leaves the body readable.
		assertTrue(signed.contains("<hello>X4</hello>"));
		String encrypted = run.actionFile("result", 3);
		assertTrue(encrypted.contains("<xenc:EncryptedData"));
		// After encryption the body text must no longer appear in clear.
		assertFalse(encrypted.contains("<hello>X4</hello>"));
		String decrypted = run.actionFile("result", 4);
		assertTrue(decrypted.contains("<hello>X4</hello>"));
		// Decryption removes the EncryptedData element and restores the original body.
		assertFalse(decrypted.contains("<xenc:EncryptedData"));
		for (int action = 1; action <= 4; action++) {
			assertEquals("1", run.actionFile("status", action));
		}
	}

	@Test
	public void addsUsernameTokenWithPasswordDigest() throws Exception {
		String token = run.actionFile("result", 5);
		assertTrue(token.contains("<wsse:Username>x4</wsse:Username>"));
		assertTrue(token.contains("#PasswordDigest\">"));
		// Only the digest of the password is sent. The password must not appear as element text.
		assertFalse(token.contains(">secret<"));
		assertEquals("1", run.actionFile("status", 5));
	}

	@Test
	public void changedSignedBodyFailsTheCheck() throws Exception {
		String signed = run.actionFile("result", 2);
		// The signed result of action 2 with its body changed must fail the check in action 1 of
		// the decode process.
		WorkflowRun decode = new WorkflowRun("web/wssdecode.wrf", signed.replace("<hello>X4</hello>", "<hello>X5</hello>"));
		assertEquals("-1", decode.actionFile("status", 1));
		assertTrue(decode.actionFile("result", 1).contains("The signature or decryption was invalid"));
	}

	@Test
	public void wrongKeystorePasswordAndWrongPartsGiveErrorStatus() throws Exception {
		// Per the test's name, action 6 uses a wrong keystore password and action 7 wrong parts,
		// and both end with -1.
		assertEquals("-1", run.actionFile("status", 6));
		assertEquals("-1", run.actionFile("status", 7));
	}
}
