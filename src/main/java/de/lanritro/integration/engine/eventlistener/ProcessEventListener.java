package de.lanritro.integration.engine.eventlistener;

import de.lanritro.integration.engine.X4engine;

import java.io.Serializable;

/**
 * Interface defines methods for business processes events.
 */
public interface ProcessEventListener extends Serializable
{
    /**
     * Method will be called when process will be started.
     *
     * @param p_engine started X4Process.
     */
    public void processStartEvent( X4engine p_engine );

    /**
     * Method will be called when process will terminated.
     */
    public void processEndEvent();
}
