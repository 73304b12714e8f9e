package de.lanritro.integration.adapter.ftp.commands;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

/**
 * Interface that encapsulates a ftp command to execute.
 */
public interface Command
{

  public X4Document execute(Map parameters);

  /**
   * Outcome of the last execute; the shown commands use -1, 0 and 1.
   */
  public int getStatus();

}
