/*
 * Filters the text of an input document line by line against the configured regular expression.
 * The result is a Text document with one Line element for each line that matches as a whole,
 * carrying its 1-based position in the source. init must run before doGrep, because the outcome is
 * reported through the stored Status. On any exception the error is logged, the status is set to
 * error and the exception text is returned as the document.
 */
package de.lanritro.integration.adapter.grep;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class Grep implements Adapter {
	/**
	 * Set by init; doGrep calls setOk or setError on it, so calling doGrep before init ends in a
	 * NullPointerException.
	 */
	private Status status;
  private final Configuration configuration = new Configuration();

  public void init(Status status, long uid) throws AdapterException {
    this.status = status;
  }

  public Object getConfigurationBean() {
    return configuration;
  }

  public void cleanup() throws AdapterException {
  }

  public static class Configuration {
    private String pattern;

    public String getPattern() {
      return pattern;
    }

    public void setPattern(String pattern) {
      this.pattern = pattern;
    }
  }

  public X4Document doGrep(X4Document source) {
    try {
      DocumentFactory contextFactory = DocumentFactory.getInstance();
      Document document = contextFactory.createDocument();
      Element text = document.addElement("Text");

      long zeile = 0;
      BufferedReader reader = new BufferedReader(new StringReader(source.getAsString()));
      // Compiled once per call, before the loop; a null or invalid pattern throws here and is
      // handled by the catch block.
      Pattern filterPattern = Pattern.compile(configuration.getPattern()); // zusammenfassen für Effizienz
      for (String line = reader.readLine(); line != null;
        line = reader.readLine()) {
        ++zeile;                        // Zeile im original (z.B. Duplikate wieder erkennbar
        Matcher matcher = filterPattern.matcher(line);
        // matches() requires the whole line to match: pattern "ab" accepts the line "ab" but not
        // "xaby".
        if (matcher.matches()) {
          Element lineEle = text.addElement("Line");
          lineEle.addAttribute("lineNo", Long.toString(zeile));
          lineEle.addText(line);
        }
      }
      reader.close();

      status.setOk();
      return X4DocumentFactory.createX4Document(document);
    } catch (Exception e) {
      LogHelper.generalError(e);
      status.setError();
      // On failure the result is the exception text instead of a Text document.
      return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
    }
  }
}
