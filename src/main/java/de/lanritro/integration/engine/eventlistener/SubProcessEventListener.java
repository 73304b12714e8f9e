package de.lanritro.integration.engine.eventlistener;

import de.lanritro.integration.engine.X4engine;

import java.io.Serializable;

/**
 * Interface defines methods for the events of sub processes.
 */
public interface SubProcessEventListener extends Serializable
{
    /**
     * Method will be called when a sub process will be started.
     */
    public void subProcessStartEvent( X4engine p_engine );

    /**
     * Method will be called when a sub process has terminated.
     */
    public void subProcessEndEvent( X4engine p_engine );
}
