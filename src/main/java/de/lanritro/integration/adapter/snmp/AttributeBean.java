/*
 * Immutable holder of one pdu element's raw strings, filled by GeneralOperation.readInput; nothing
 * is parsed or checked here, so retries, timeout and walk reach the operations unconverted.
 */
package de.lanritro.integration.adapter.snmp;

/**
 * One pdu element of the input of an SNMP operation: the OID and, each as given or null when
 * absent, the value, the retries, the timeout in seconds and the walk flag of this attribute.
 */
public class AttributeBean
{
    private String oid;
    private String value;
    private String retries;
    /**
     * Seconds, unlike the milliseconds of the configured timeout.
     */
    private String timeout;
    private String walk;

    public AttributeBean(String oid, String value, String retries, String timeout, String walk)
    {
        this.oid = oid;
        this.value = value;
        this.retries = retries;
        this.timeout = timeout;
        this.walk = walk;
    }

    public String getOid()
    {
        return oid;
    }

    public String getValue()
    {
        return value;
    }

    public String getRetries()
    {
        return retries;
    }

    public String getTimeout()
    {
        return timeout;
    }

    public String getWalk()
    {
        return walk;
    }
}
