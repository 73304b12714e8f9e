/*
 * Holds the SNMP connection and security settings as a bean with one getter and setter per field.
 * Every String setter except setVersion turns null, empty or whitespace-only text into null and
 * otherwise keeps the value exactly as given. So those getters return either null or text with at
 * least one non-space character. The numeric and walk fields are stored unchecked and default to 0
 * and false.
 */
package de.lanritro.integration.adapter.snmp;

public class ConfigurationBean
{
    private String host;
    /**
     * port, timeout and retries accept any int, including zero and negatives, because no range is
     * enforced here.
     */
    private int port;
    private int timeout;
    private int retries;
    private boolean walk;
    private String version;
    private String community;
    private String securityLevel;
    private String securityName;
    private String authenticationProtocol;
    private String authenticationPass;
    private String privacyProtocol;
    private String privacyPass;
    private String contextEngineId;

    public String getAuthenticationpass()
    {
        return authenticationPass;
    }

    /**
     * Example: setAuthenticationpass("   ") stores null, while setAuthenticationpass(" pw ")
     * stores " pw " with its spaces, because trim is used only for the length test.
     */
    public void setAuthenticationpass(String authenticationpass)
    {
        if ((authenticationpass == null) || (authenticationpass.trim().length() <= 0))
        {
            authenticationPass = null;
        } else
        {
            authenticationPass = authenticationpass;
        }
    }

    public String getAuthenticationprotocol()
    {
        return authenticationProtocol;
    }

    public void setAuthenticationprotocol(String authenticationprotocol)
    {
        if ((authenticationprotocol == null) || (authenticationprotocol.trim().length() <= 0))
        {
            authenticationProtocol = null;
        } else
        {
            authenticationProtocol = authenticationprotocol;
        }
    }

    public String getCommunity()
    {
        return community;
    }

    public void setCommunity(String community)
    {
        if ((community == null) || (community.trim().length() <= 0))
        {
            this.community = null;
        } else
        {
            this.community = community;
        }
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        if ((host == null) || (host.trim().length() <= 0))
        {
            this.host = null;
        } else
        {
            this.host = host;
        }
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getPrivacypass()
    {
        return privacyPass;
    }

    public void setPrivacypass(String privacypass)
    {
        if ((privacypass == null) || (privacypass.trim().length() <= 0))
        {
            privacyPass = null;
        } else
        {
            privacyPass = privacypass;
        }
    }

    public String getPrivacyprotocol()
    {
        return privacyProtocol;
    }

    public void setPrivacyprotocol(String privacyprotocol)
    {
        if ((privacyprotocol == null) || (privacyprotocol.trim().length() <= 0))
        {
            privacyProtocol = null;
        } else
        {
            privacyProtocol = privacyprotocol;
        }
    }

    public int getRetries()
    {
        return retries;
    }

    public void setRetries(int retries)
    {
        this.retries = retries;
    }

    public String getSecurityLevel()
    {
        return securityLevel;
    }

    /**
     * Same rule as the other String setters, written with the test inverted: the value is kept
     * only when it has a non-space character, otherwise null is stored.
     */
    public void setSecurityLevel(String securitylevel)
    {
        if ((securitylevel != null) && (securitylevel.trim().length() > 0))
        {
            securityLevel = securitylevel;
        } else
        {
            securityLevel = null;
        }
    }

    public String getSecurityname()
    {
        return securityName;
    }

    public void setSecurityname(String securityname)
    {
        if ((securityname == null) || (securityname.trim().length() <= 0))
        {
            securityName = null;
        } else
        {
            securityName = securityname;
        }
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Unlike the other String setters, version is stored as given, so an empty or blank string
     * stays as it is rather than becoming null.
     */
    public void setVersion(String version)
    {
        this.version = version;
    }

    public boolean isWalk()
    {
        return walk;
    }

    public void setWalk(boolean walk)
    {
        this.walk = walk;
    }

    public String getContextEngineId()
    {
        return contextEngineId;
    }

    /**
     * A blank context engine id becomes null, so an unset id and a blank one look the same to
     * callers of getContextEngineId.
     */
    public void setContextEngineId(String contextEngineId)
    {
        if ((contextEngineId == null) || (contextEngineId.trim().length() <= 0))
        {
            this.contextEngineId = null;
        } else
        {
            this.contextEngineId = contextEngineId;
        }
    }
}
