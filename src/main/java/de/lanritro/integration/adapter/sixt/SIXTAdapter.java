package de.lanritro.integration.adapter.sixt;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class SIXTAdapter implements Adapter {

  /**
   * This local instance is replaced by the status passed to init; until then, errors are recorded
   * only here.
   */
  private Status status = new Status();
  private Configuration configuration = new Configuration();

  /**
   * Returns the input document. If the given document <code>doc</code> is null
   * an empty x4document will be created and returned. Otherwise the document
   * <code>doc</code> itself will be returned.
   * 
   * @param doc
   *          the x4document that represents the input
   * @return the input document, in any case not null
   */
  private X4Document getInputDocument(X4Document doc) {
    if (doc == null) {
      return X4DocumentFactory.createX4Document(new byte[0], null, null);
    } else {
      return doc;
    }
  }

  /**
   * Packs the whole input into a zip archive with exactly one entry, named by the configured name.
   * A null input yields an empty entry.
   */
  public X4Document doExecute(X4Document doc) {
    try {
      X4Document doc1 = getInputDocument(doc);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ZipOutputStream zos = new ZipOutputStream(baos);

      String name = configuration.getName();

      // A null name makes the ZipEntry constructor throw, which ends in the error document below.
      zos.putNextEntry(new ZipEntry(name));
      zos.write(doc1.getAsByteArray());

      // Closing writes the zip central directory, so the bytes must be taken only after this or
      // the archive is incomplete.
      zos.close();

      return X4DocumentFactory.createX4Document(baos.toByteArray(), null,
          "application/zip");
    } catch (Exception e) {
      // On any failure the exception text is returned as a UTF-8 document and the status is set to
      // error, so the result is never null.
      LogHelper.generalError(e);
      status.setError();
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }

  public void cleanup() throws AdapterException {
  }

  public Object getConfigurationBean() {
    return configuration;
  }

  public void init(Status status, long actionId) throws AdapterException {
    this.status = status;
  }

  public static class Configuration {
    private String name;

    private static final Logger logger = Logger.getLogger(Configuration.class);

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }
  }
}
