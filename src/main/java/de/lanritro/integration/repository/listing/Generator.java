/*
 * Writes an XML listing of a directory tree, with folder and file elements nested under a listing
 * root and each named by a name attribute. The private generate recurses into directories.
 * serialize opens each element, and the caller closes it only after its children, so the nesting
 * follows the tree.
 */
package de.lanritro.integration.repository.listing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class generates the XML respresentations of a given file tree
 */
public class Generator {
  /**
   * Created eagerly when the class loads and handed out by getInstance.
   */
  private static Generator generator = new Generator();

  private static final String ROOT = "listing";
  private static final String FOLDER = "folder";
  private static final String FILE = "file";
  private static final String NAME = "name";
  
  /**
   * Protected Constructor
   */
  protected Generator() {
  }
  
  /**
   * Method getInstance
   *
   * @return Generator
   */
  public static Generator getInstance() {
    return generator;
  }

  /**
   * Method generate
   *
   * @param rootFolder The root folder to generate a listing for
   * @param os The output stream to write the XML document to
   * 
   * @throws SAXException
   * @throws IOException
   */
  public void generate(final File rootFolder, final OutputStream os) throws SAXException, IOException {
    final XMLSerializer serializer = new XMLSerializer();
    serializer.setOutputByteStream(os);
    serializer.startDocument();
    serializer.startElement("", ROOT, ROOT, new AttributesImpl());
    final File[] files = rootFolder.listFiles();
    for (int i = 0; i < files.length; i++) {
      generate(rootFolder, files[i], serializer);
    }
    serializer.endElement("", ROOT, ROOT);
  }

  private void generate(final File rootFolder, final File file, final ContentHandler serializer) throws SAXException {
    if (file.isDirectory()) {
      serialize(FOLDER, rootFolder.getAbsolutePath(), file.getAbsolutePath(), serializer);
      final File[] files = file.listFiles();
      for (int i = 0; i < files.length; i++) {
        // The directory itself becomes the new base, so each name is relative to its immediate
        // enclosing folder, not to the top root.
        generate(file.getAbsoluteFile(), files[i], serializer);
      }
      serializer.endElement("", FOLDER, FOLDER);
    } else {
      serialize(FILE, rootFolder.getAbsolutePath(), file.getAbsolutePath(), serializer);
      serializer.endElement("", FILE, FILE);
    }
  }

  private void serialize(final String elName, final String rootFolderName, final String name, final ContentHandler serializer) throws SAXException {
    // The element is opened but not closed here; the caller must call endElement after writing any
    // children.
    final AttributesImpl atts = new AttributesImpl();
    //calculate the path relative to the enclosing folder
    String _name = name.length() > rootFolderName.length() ? name.substring(rootFolderName.length() + 1) : "";
    // The base path and one separator are stripped, so base /data/a and file /data/a/b.txt give
    // "b.txt", and a path no longer than the base gives "". Backslashes become '/' so that names
    // read the same on Windows.
    _name = _name.replace('\\', '/');
    
    atts.addAttribute("", NAME, NAME, "", _name);
    serializer.startElement("", elName, elName, atts);
  }

  /**
   * Method main
   *
   * @param args args must be: "rootfolder" "outputfile"
   * 
   * @throws IOException
   * @throws SAXException
   */
  public static void main(final String[] args) throws IOException, SAXException {
    // args[0] is the folder to list and args[1] is the file the XML is written to.
    getInstance().generate(new File(args[0]), new FileOutputStream(args[1]));
  }
}
