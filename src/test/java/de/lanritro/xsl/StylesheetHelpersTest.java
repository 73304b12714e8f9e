/*
 * Runs the standalone starter as user 10 on xslt/helpers.wrf, with the output going to
 * target/xslt-helpers.xml, and then reads that file as UTF-8. It checks for one fragment for each
 * helper that the stylesheet calls, so a change in any helper's output format shows up here.
 */
package de.lanritro.xsl;

import static org.junit.Assert.assertTrue;

import de.lanritro.integration.starter.standalone.Main;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The Java helpers that stylesheets call as extension functions (TimeHelper, PropertyContainer, the
 * process documentation helpers, ImageManipulation), called by xslt/helpers.xsl in iXmap.
 */
public class StylesheetHelpersTest {

	static {
		// the repository is read in this JVM, as with -Dx4.xstoreurl.method=standalone
		System.setProperty("x4.xstoreurl.method", "standalone");
	}

	@Test
	public void aStylesheetCallsEachHelper() throws Exception {
		File out = new File("target/xslt-helpers.xml");
		// An output file left by an earlier run is deleted first, so if this run writes nothing,
		// readAllBytes fails instead of reading stale results.
		out.delete();
		Main.main(new String[] { "--user", "10", "--wrf", "xslt/helpers.wrf", "--output", out.getPath() });
		String result = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(result.contains("<due>2024-03-01</due><utc>09:00</utc>"));
		// the PropertiesReader before filled the PropertyContainer
		assertTrue(result.contains("<property>[ErrorPropertyImpl] FehlerText: Missing value FehlerTyp: F SGSS: SG1 Number: 1 DisplayFLag: Y</property>"));
		assertTrue(result.contains("<element><Error><Text>Missing value</Text><Type>F</Type><System>SG1</System><Number>1</Number><DisplayFlag>Y</DisplayFlag></Error></element><type>F</type>"));
		// doc-outer.wrf calls doc-inner.wrf twice (once from action 3, which has no transition on), which calls it back
		assertTrue(result.contains("<calls>&lt;ul class=\"f\"&gt;&lt;li&gt; doc-outer.wrf in xslt&lt;ul&gt;&lt;li&gt; doc-inner.wrf (2x) in xslt"
				+ "&lt;ul&gt;&lt;li&gt; [R] doc-outer.wrf in xslt&lt;/li&gt;&lt;/ul&gt;&lt;/li&gt;&lt;/ul&gt;&lt;/li&gt;&lt;/ul&gt;</calls>"));
		assertTrue(result.contains("<reachable>1 0</reachable>"));
		// The expected URL is built from the absolute path of the repository file at run time, so
		// the check holds wherever the project is checked out.
		assertTrue(result.contains("<url>" + new File("src/test/resources/repository/10/xslt/doc-outer.wrf").getAbsoluteFile().toURI().toURL() + "</url>"));
		// Only the first text element and the start of the second are matched, not the whole SVG.
		assertTrue(result.contains("<svg>&lt;svg:text y=\"20\" x=\"10\" font-size=\"10pt\" font-family=\"Arial\" fill=\"black\" writing-mode=\"lr\"&gt;a&lt;/svg:text&gt;&lt;svg:text y=\"34\""));
		// a 3x2 PNG, given back as JPEG
		assertTrue(result.contains("<picture width=\"3\" height=\"2\">/9j/</picture>"));
	}
}
