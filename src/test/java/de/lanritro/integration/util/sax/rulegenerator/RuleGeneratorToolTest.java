/*
 * Runs RuleGeneratorTool.main with the arguments customer, de.armax.entity.Customer and a
 * temporary output path, then checks that the written file holds the same top-level pattern
 * elements as customer-rules.xml.
 */
package de.lanritro.integration.util.sax.rulegenerator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;

/**
 * RuleGeneratorTool through its main: the digester rules of the service connector for a root
 * class of the Armax stand-in, as src/test/resources/repository/10/ejb/customer-rules.xml holds
 * them (which ServiceConnectorAdapterTest runs with).
 */
public class RuleGeneratorToolTest {

	/** @return the top-level pattern elements as text, in sorted order */
	private static TreeSet patterns(File file) throws Exception {
		Document doc = new SAXReader().read(file);
		TreeSet patterns = new TreeSet();
		// Each pattern is kept as its XML text, so pattern order does not matter and two identical
		// patterns count once, while any other difference inside a pattern fails the comparison.
		for (Iterator it = doc.getRootElement().elements("pattern").iterator(); it.hasNext();)
			patterns.add(((Element) it.next()).asXML());
		return patterns;
	}

	@Test
	public void writesTheRulesOfTheRootClass() throws Exception {
		File out = File.createTempFile("rules", ".xml");
		try {
			RuleGeneratorTool.main(new String[] { "customer", "de.armax.entity.Customer", out.getPath() });
			assertEquals(patterns(new File("src/test/resources/repository/10/ejb/customer-rules.xml")), patterns(out));
		} finally {
			// Deleting in finally removes the temporary file even when main throws or the
			// assertion fails.
			out.delete();
		}
	}
}
