/*
 * Wraps the input document's bytes as a single entry, named by the "name" parameter, in an
 * in-memory ZIP archive and returns it with content type application/zip.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * packs the input document into a zip archive as a single entry
 * 
 */
public class SIXTAdapter implements XadManInterface {
  private static final int OK = 1;

  private int status = OK;

  /**
   * A missing input becomes an empty document, which gives an archive with one empty entry.
   */
  private X4Document getInputDocument(Hashtable params) {
    X4Document doc = (X4Document) params.get("input");
    if (doc == null) {
      return X4DocumentFactory.createX4Document(new byte[0], null, null);
    }
    return doc;
  }

  public X4Document execute(Hashtable params) {
    // Reset on every call so an earlier failure does not stick.
    status = OK;
    try {
      X4Document inputDocument = getInputDocument(params);
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ZipOutputStream zos = new ZipOutputStream(baos);
      String name = (String) params.get("name");
      zos.putNextEntry(new ZipEntry(name));
      zos.write(inputDocument.getAsByteArray());
      // Closing finishes the entry and writes the archive's central directory; the bytes are
      // complete only after this.
      zos.close();
      return X4DocumentFactory.createX4Document(baos.toByteArray(), null, "application/zip");
    } catch (Exception e) {
      // Any failure, including a missing name, returns the exception text and sets status -1.
      LogHelper.generalError(e);
      status = -1;
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  public int getStatus() {
    return status;
  }

  public boolean Passivate() {
    return true;
  }

  public boolean Activate() {
    return true;
  }

  public void init() {
  }
}
