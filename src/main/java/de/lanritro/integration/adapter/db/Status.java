/*
 * Lets a component put its owner into the error state; Xlink does this by setting status -1.
 */
package de.lanritro.integration.adapter.db;

public interface Status
{
  public void setError();
}
