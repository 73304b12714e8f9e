package de.lanritro.integration.adapter.ftp.commands;

/**
 * Interface that encapsulates a factory method for creating new {@link Command} objects.
 */
public interface CommandFactory
{
  /**
   * Create a new {@link Command} instance.
   */
  public Command createCommand();
}
