/*
 * Builds a small repository folder holding one nested document, and lets Generator.main write its
 * index into 0/index.xml. It then defines ClassLoaderPlugin in a class loader whose URLs include
 * that folder. The test checks that selectDocument finds the document by folder 10 and the
 * relative path sub/doc.xml.
 */
package de.lanritro.integration.repository.listing;

import static org.junit.Assert.assertTrue;

import de.lanritro.integration.repository.client.api.Xstore;
import de.lanritro.integration.repository.client.plugins.ClassLoaderPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The index Generator writes is the one ClassLoaderPlugin reads.
 */
public class GeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void classLoaderPluginReadsANestedDocumentThroughTheGeneratedIndex() throws Exception {
		File root = folder.getRoot();
		// The 0 folder has to exist before Generator writes the index file into it.
		new File(root, "0").mkdir();
		new File(root, "10/sub").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(root, "10/sub/doc.xml"));
		out.write("<doc>nested</doc>".getBytes("UTF-8"));
		out.close();
		Generator.main(new String[] { root.getPath(), new File(root, "0/index.xml").getPath() });

		// ClassLoaderPlugin reads through its own class loader: define it in one that sees the folder
		URLClassLoader loader = new URLClassLoader(new URL[] { root.toURI().toURL(),
				ClassLoaderPlugin.class.getProtectionDomain().getCodeSource().getLocation() }) {
			// Only ClassLoaderPlugin and the classes whose names start with its name are defined
			// here rather than by the parent. That gives them this loader, which sees the folder,
			// while Xstore and everything else still come from the parent.
			protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith(ClassLoaderPlugin.class.getName()))
					return super.loadClass(name, resolve);
				// Reusing an already defined class keeps a second loadClass for the same name from
				// defining it twice.
				Class loaded = findLoadedClass(name);
				return loaded != null ? loaded : findClass(name);
			}
		};
		// The cast works because Xstore comes from the parent, so both sides share one Xstore
		// class.
		Xstore plugin = (Xstore) loader.loadClass(ClassLoaderPlugin.class.getName()).newInstance();
		assertTrue(plugin.selectDocument("10", "sub/doc.xml").contains("<doc>nested</doc>"));
		loader.close();
	}
}
