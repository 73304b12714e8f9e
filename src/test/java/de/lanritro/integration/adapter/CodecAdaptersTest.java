/*
 * Runs one process per codec adapter and checks each action's output by its number: an encoding,
 * its inverse, then a failing action whose status is -1 and whose result holds the error text.
 * Expected checksums are computed in the test from the same bytes rather than written out.
 */
package de.lanritro.integration.adapter;

import static de.lanritro.integration.adapter.AdapterRuns.bytes;
import static de.lanritro.integration.adapter.AdapterRuns.result;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static de.lanritro.integration.adapter.AdapterRuns.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.WorkflowRun;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.junit.Test;

/**
 * Encoding, compression, charset, digest and checksum adapters, each run by iXadMan in a process.
 */
public class CodecAdaptersTest {

	@Test
	public void base64EncodesDecodesAndRejectsAnEmptyInput() throws Exception {
		WorkflowRun run = run("base64", "Hi");
		// Base64 of the two bytes of "Hi" is "SGk=". Two bytes fill only part of a three-byte
		// group, hence one '=' of padding.
		assertEquals("SGk=", result(run, 1));
		assertEquals("Hi", result(run, 2));
		assertEquals(0, status(run, 3)); // Sink gives an empty document
		// Action 3 shows that Sink's empty document gives status 0. Feeding that empty input to
		// the base64 action then gives -1.
		assertEquals(-1, status(run, 4));
	}

	@Test
	public void base64EncodeAdapterWritesAnElement() throws Exception {
		assertTrue(result(run("base64encode", "Hi"), 1).endsWith("<base64>SGk=</base64>"));
	}

	@Test
	public void hexEncodesDecodesAndRejectsAText() throws Exception {
		WorkflowRun run = run("hex", "Hi");
		// 'H' is 0x48 and 'i' is 0x69, so the hex text is "4869".
		assertEquals("4869", result(run, 1));
		assertEquals("Hi", result(run, 2));
		assertEquals(-1, status(run, 3));
		assertTrue(result(run, 3).contains("DecoderException"));
	}

	@Test
	public void gzipCompressesDecompressesAndRejectsAText() throws Exception {
		WorkflowRun run = run("gzip", "Hi");
		byte[] zipped = bytes(run, 1);
		// 0x1f and 0x8b are the two magic bytes that open every gzip stream.
		assertEquals((byte) 0x1f, zipped[0]);
		assertEquals((byte) 0x8b, zipped[1]);
		assertEquals("Hi", result(run, 2));
		assertEquals(-1, status(run, 3));
		assertTrue(result(run, 3).contains("Not in GZIP format"));
	}

	@Test
	public void encodeAdapterConvertsBinaryAndXml() throws Exception {
		WorkflowRun run = run("encode", "Hi");
		// The hex form of gzip output starts with those same magic bytes, written as "1f8b".
		assertTrue(result(run, 1).startsWith("1f8b")); // gzip, then hex
		assertEquals("Hi", result(run, 2)); // hex decoded, then gunzipped
		assertTrue(result(run, 3).contains("<content>SGk=</content>"));
		assertEquals("Hi", result(run, 4));
		assertEquals(-1, status(run, 5));
		assertTrue(result(run, 5).contains("unknown conversion command"));
	}

	@Test
	public void charsetChangerRecodes() throws Exception {
		// ä is U+00E4. The expected result is the single byte e4, not the two bytes UTF-8 would
		// use.
		assertEquals("e4", result(run("charset", "\u00e4"), 2));
	}

	@Test
	public void digestCalculatesDigestsAndChecksums() throws Exception {
		WorkflowRun run = run("digest", "Hi");
		assertTrue(result(run, 1).endsWith("<digest type=\"MD5\">c1a5298f939e87e8f962a5edfc206918</digest>"));
		// Long.toHexString gives lower-case hex without leading zeros, so the adapter must write
		// the CRC the same way.
		assertTrue(result(run, 2).endsWith("<digest type=\"CRC\">" + Long.toHexString(checksum(new CRC32(), "Hi".getBytes())) + "</digest>"));
		assertEquals(-1, status(run, 3));
		assertTrue(result(run, 3).contains("NoSuchAlgorithmException"));
	}

	@Test
	public void checksumListsTheFilesOfADirectory() throws Exception {
		WorkflowRun run = run("checksum", "Hi");
		byte[] file = Files.readAllBytes(new File("src/test/resources/repository/10/properties/errors.properties").toPath());
		// Unlike the digest test, these checksums are expected as decimal long values inside the
		// attribute.
		assertTrue(result(run, 1).contains(" checksum=\"" + checksum(new CRC32(), file) + "\">errors.properties</file>"));
		assertTrue(result(run, 2).contains(" checksum=\"" + checksum(new Adler32(), file) + "\">errors.properties</file>"));
		assertEquals(-1, status(run, 3));
		assertTrue(result(run, 3).contains("FileNotFoundException"));
	}

	/**
	 * Feeds all of data to the given instance and returns its value. Because update accumulates,
	 * each call needs a fresh Checksum.
	 */
	private static long checksum(Checksum checksum, byte[] data) {
		checksum.update(data, 0, data.length);
		return checksum.getValue();
	}
}
