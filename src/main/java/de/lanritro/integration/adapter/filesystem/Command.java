/*
 * Filesystem action that runs on a parameter map and reports a status.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

public interface Command
{
      X4Document execute(Map parameters);
      
      int getStatus();
} // Command
