/*
 * Acts as an adapter that produces no real output. Both operations mark the Status passed to init
 * as timed out, then return either no document or an empty one. So init must run before either
 * operation is called.
 */
package de.lanritro.integration.adapter.sink;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

public class Sink implements Adapter
{
    private final Configuration configuration = new Configuration();
    private Status status;

    public void init(Status status, long actionId) throws AdapterException
    {
        this.status = status;
    }

    public Object getConfigurationBean()
    {
        return configuration;
    }

    public void cleanup() throws AdapterException
    {
    }

    public X4Document doNull(X4Document input)
    {
        status.setTimeoutExceed();
        return null;
    }

    /**
     * The empty result is a zero-length byte array labelled US-ASCII and application/octet-stream.
     */
    public X4Document doEmpty(X4Document input)
    {
        status.setTimeoutExceed();
        return X4DocumentFactory.createX4Document(new byte[]{},
                "US-ASCII", "application/octet-stream");
    }

    public static class Configuration
    {


    }
}
