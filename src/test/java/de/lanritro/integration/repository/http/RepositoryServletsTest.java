package de.lanritro.integration.repository.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.repository.client.XstoreClient;
import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.server.X4Server;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlets at /X4/iXstore/* against the file-system repository, in a scratch collection.
 */
public class RepositoryServletsTest {

	private static final String C = "servlettest";

	private static final Xstore store = new XstoreClient();

	@BeforeClass
	public static void startServer() throws Exception {
		X4Server.start();
	}

	@Before
	public void createScratchCollection() throws Exception {
		store.createCollection(C);
	}

	@After
	public void dropScratchCollection() throws Exception {
		store.dropCollection(C);
	}

	private static String get(String path) throws Exception {
		return X4Server.content(X4Server.call("iXstore/" + path, null));
	}

	/** posts body as multipart/form-data with the boundary "b" */
	private static String multipart(String servlet, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(X4Server.url + "iXstore/" + servlet).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		con.getOutputStream().write(body);
		con.getOutputStream().close();
		return X4Server.content(con);
	}

	/** the form a browser sends: the fields collection and docName, and the file part file */
	private static byte[] form(String collection, String docName, String xml, String charset) throws Exception {
		return ("--b\r\nContent-Disposition: form-data; name=\"collection\"\r\n\r\n" + collection
				+ "\r\n--b\r\nContent-Disposition: form-data; name=\"docName\"\r\n\r\n" + docName
				+ "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + docName
				+ "\"\r\nContent-Type: text/xml\r\n\r\n" + xml + "\r\n--b--\r\n").getBytes(charset);
	}

	@Test
	public void collections() throws Exception {
		assertEquals("<execution>successful</execution>", get("createCollection?collection=" + C + "/sub"));
		assertEquals("<execution>existing</execution>", get("existCollection?collection=" + C + "/sub"));
		assertTrue(get("listCollections?collection=" + C).endsWith("<list><collection>sub</collection></list>"));
		assertEquals("<execution>Collection already exists: " + C + "/sub</execution>",
				get("createCollection?collection=" + C + "/sub"));
		assertEquals("<execution>successful</execution>", get("dropCollection?collection=" + C + "/sub"));
		assertEquals("<execution>doesn't exist</execution>", get("existCollection?collection=" + C + "/sub"));
	}

	@Test
	public void insertUpdateSelectAndSelectBinary() throws Exception {
		String latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
		assertEquals("<execution>successful</execution>",
				multipart("insertDocument", form(C, "a.xml", latin1 + "<doc>\u00e4</doc>", "ISO-8859-1")));
		assertTrue(get("listDocuments?collection=" + C).endsWith("<list><document>a.xml</document></list>"));
		assertTrue(get("selectDocument?collection=" + C + "&docName=a.xml").endsWith("<doc>\u00e4</doc>"));

		assertEquals("<execution>successful</execution>",
				multipart("updateDocument", form(C, "a.xml", latin1 + "<doc>\u00f6</doc>", "ISO-8859-1")));
		HttpURLConnection binary = X4Server.call("iXstore/selectBinary?collection=" + C + "&mimetype=text/xml&dataName=a.xml", null);
		assertEquals("text/xml", binary.getContentType());
		assertEquals("nosniff", binary.getHeaderField("X-Content-Type-Options"));
		assertTrue(new Scanner(binary.getInputStream(), "ISO-8859-1").useDelimiter("\\A").next().contains("<doc>\u00f6</doc>"));
	}

	@Test
	public void alterDuplicateDeleteAndExist() throws Exception {
		store.insertDocument(C, "a.xml", "<doc/>");
		assertEquals("<execution>successful</execution>", get("duplicateDocument?collection=" + C + "&docName=a.xml&newDocName=b.xml"));
		assertEquals("<execution>successful</execution>", get("alterDocument?collection=" + C + "&docName=b.xml&newDocName=c.xml"));
		assertEquals("<execution>doesn't exist</execution>", get("existDocument?collection=" + C + "&docName=b.xml"));
		assertEquals("<execution>existing</execution>", get("existDocument?collection=" + C + "&docName=c.xml"));
		assertEquals("<execution>successful</execution>", get("deleteDocument?collection=" + C + "&docName=c.xml"));
		assertEquals("<execution>doesn't exist</execution>", get("existDocument?collection=" + C + "&docName=c.xml"));
	}

	@Test
	public void missingDocumentsAndCollections() throws Exception {
		assertEquals(404, X4Server.call("iXstore/selectDocument?collection=" + C + "&docName=missing.xml", null).getResponseCode());
		assertEquals(404, X4Server.call("iXstore/selectBinary?collection=" + C + "&dataName=missing.xml", null).getResponseCode());
		assertTrue(get("deleteDocument?collection=" + C + "&docName=missing.xml").startsWith("<execution>Document not found: "));
		assertEquals("<execution>Collection not found: missing</execution>", get("listDocuments?collection=missing"));
	}

	@Test
	public void badUploads() throws Exception {
		assertEquals("<execution>Missing start boundary</execution>", multipart("insertDocument", "no parts".getBytes("UTF-8")));
		assertEquals("<execution>eror</execution>", multipart("insertDocument", form(C, "a.xml", "no xml", "UTF-8")));
		assertEquals("<execution>Collection not found: missing</execution>",
				multipart("updateDocument", form("missing", "a.xml", "<doc/>", "UTF-8")));
	}
}
