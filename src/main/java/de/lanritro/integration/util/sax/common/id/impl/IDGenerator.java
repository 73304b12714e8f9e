/*
 * Hands out numbered IDs from named counters. Each name maps to one shared generator, which is
 * created on first request and kept in a static table, and each generator counts upward from zero.
 * For example, the first two nextID calls on the default generator yield 0 and 1, while a
 * generator requested under another name starts again at 0.
 */
package de.lanritro.integration.util.sax.common.id.impl;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Generates static <code>ID</code>s
 * 
 */
@SuppressWarnings ("unchecked")
public class IDGenerator implements de.lanritro.integration.util.sax.common.id.IDGenerator, Serializable {
  /** Internal Variable **/
  private static final long serialVersionUID = 338591906468507575L;
  public static final String DEFAULT_GEN = "default";

  private long count = 0;

  /** mapping store for qualifier and generator **/
  private static Hashtable generators = new Hashtable();

  /**
   *  ID uniqueID definition intern.
   */
  private IDGenerator () {}

  /**
   * Singleton for ID generators.
   * 
   * @param genid String
   * @return um whelche id es sich handelt
   */
  private static synchronized IDGenerator getIDGenerator (String genid) {
    // The check and the insert both run under the class lock, so two threads asking for the same
    // new name receive the same generator.
    if (generators.get(genid) == null) {
      IDGenerator gen = new IDGenerator();
      generators.put(genid, gen);
    }

    return (IDGenerator) generators.get(genid);
  }

  /**
   * domain specific public methods --------------------------------------------
   */

  /**
   * @return IDGenerator
   */
  public static IDGenerator getInstance () {
    return getIDGenerator(DEFAULT_GEN);
  }

  /**
   * @param genid String
   * @return IDGenerator
   */
  public static IDGenerator getInstance (String genid) {
    return getIDGenerator(genid);
  }

  /**
   * @see de.lanritro.integration.util.sax.common.id.IDGenerator#nextID()
   * @return ID
   */
  public synchronized de.lanritro.integration.util.sax.common.id.ID nextID () {
    return new ID(count++);
  }
}
