/*
 * Wraps a long number as an ID whose text form is its decimal digits. Equality and the hash code
 * both use that text form, so an instance equals any ID implementation whose toString yields the
 * same digits. The package-private constructor means instances are created only inside this
 * package, for example by IDGenerator.
 */
package de.lanritro.integration.util.sax.common.id.impl;

import java.io.Serializable;

/**
 * Default <code>ID</code> implementation.
 */
public class ID implements de.lanritro.integration.util.sax.common.id.ID, Serializable {
  private static final long serialVersionUID = 3801563312732481841L;
  private long id;

  ID (long id) {
    this.id = id;
  }

  /**
   * domain specific public methods --------------------------------------------
   */

  /**
   * @return long id
   */
  public long toLong () {
    return id;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals (Object obj) {
    if (obj instanceof de.lanritro.integration.util.sax.common.id.ID) {
      return ((obj.toString()).equals(this.toString()));
    }
    return false;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode () {
    return toString().hashCode();
  }

  /**
   * @return String
   */
  @Override
  public String toString () {
    return String.valueOf(id);
  }
}
