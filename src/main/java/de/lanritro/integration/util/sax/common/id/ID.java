package de.lanritro.integration.util.sax.common.id;

/**
 * uniqueID within an ID definition
 */
public interface ID {

  /**
   * returns the id as String
   * @return String
   */
  public String toString ();

  /**
   * returns the id as long
   * 
   * @return long
   */
  public long toLong ();
}
