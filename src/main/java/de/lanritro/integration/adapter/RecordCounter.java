/*
 * Counts records in the input text by splitting it on the configured record separator and returns
 * the count as a small <RecordCount> XML document, reporting success or failure through the Status
 * passed to init.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Counts the number of records in the input stream.
 */
public class RecordCounter implements de.lanritro.integration.adapter.core.Adapter, Serializable {

  private static final long serialVersionUID = 7039752669040364459L;
  private static final Logger logger = Logger.getLogger(RecordCounter.class);

  private Status status;

  /**
   * Bean exposed through getConfigurationBean; its recordID is the literal separator text.
   */
  private Configuration configuration = new Configuration();
  
  public X4Document doCount(X4Document input) {
    try {
      String doc = input.getAsString();
      long count = 0;
      // Null or empty text counts 0.
      if(doc != null && doc.length() > 0) {
        // Pattern.quote makes the separator match literally. split drops trailing empty pieces and
        // a leading empty piece is subtracted below, so with separator "#" both "#a#b" and "a#b#"
        // count 2.
        String[] pieces = doc.split(Pattern.quote(configuration.getRecordID()));
        count = pieces.length;
        if (count > 0 && pieces[0].length() == 0) {
          count--;
        }
      }
      status.setOk();
      return X4DocumentFactory
          .createX4Document("<RecordCount>" + count
              + "</RecordCount>", "UTF-8", "text/xml");
    } catch (Exception ex) {
      ex.printStackTrace();
      logger.error(ex);
      status.setError();
      return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
    }
  }

  /**
   * Must run before doCount, which reports through this status.
   */
  public void init(Status status, long adapterId)
      throws AdapterException {
    this.status = status;
  }

  public Object getConfigurationBean() {
    return configuration;
  }

  public void cleanup() throws AdapterException {
  }
  
  public static class Configuration {
    private String recordID;

    public String getRecordID() {
      return recordID;
    }

    public void setRecordID(String recordID) {
      this.recordID = recordID;
    }
  }
}
