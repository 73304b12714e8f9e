package de.lanritro.integration.adapter.report.process;

import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Reader;
import java.util.Map;

/**
 * 
 * Interface for processors that render XSL-FO documents.
 * 
 */
public interface Xvision_process
{
  /**
   * Transforms an XSL-FO document to the requested output format
   * 
   * @param in : fo data as reader
   * @param type : requested output type
   * @param params : processing parameters
   * @return X4Document
   */
  public X4Document process(Reader in, String type, Map params) throws Exception;
}
