/*
 * Extends XadManInterface with a setter that hands the adapter its engine context.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.engine.context.api.EngineContext;

public interface Adapter extends XadManInterface {
  public void setProcessContext( EngineContext ctx);
}
