package de.lanritro.integration.urlhandlers.globalcontext.jmx;

import de.lanritro.integration.urlhandlers.globalcontext.GlobalContext;
import de.lanritro.integration.util.x4documents.X4Document;

/**
 * Implements the {@link GlobalContextManagerMBean} interface
 */
public class GlobalContextManager implements GlobalContextManagerMBean {
    /**
     * Return the object for a given key in GlobalContext
     *
     * @param key The key for the object
     *
     * @return The byte representation of the object for the given key or null
     */
    public byte[] get(String key) {
        byte[] result = null;
        X4Document xD = null;

        // Null when GlobalContext has no entry for the key, so the JMX caller receives null
        // instead of bytes.
        xD = GlobalContext.get(key);

        if (xD != null) {
            result = xD.getAsByteArray();
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.urlhandlers.globalcontext.jmx.GlobalContextManagerMBean#remove(java.lang.String)
     */
    public byte[] remove(String key) {
        byte[] result = null;
        X4Document xD = null;

        // The entry is removed even though the caller only gets its serialized bytes back, and
        // null when nothing was stored under the key.
        xD = GlobalContext.remove(key);

        if (xD != null) {
            result = xD.getAsByteArray();
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.urlhandlers.globalcontext.jmx.GlobalContextManagerMBean#keepAllMatching(java.lang.String)
     */
    public void keepAllMatching(String filter) {
        // The filter string is passed to GlobalContext unchanged.
        GlobalContext.keepAllMatching(filter);
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.urlhandlers.globalcontext.jmx.GlobalContextManagerMBean#removeAllMatching(java.lang.String)
     */
    public void removeAllMatching(String filter) {
        GlobalContext.removeAllMatching(filter);
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.urlhandlers.globalcontext.jmx.GlobalContextManagerMBean#listAllMatchingKeys(java.lang.String)
     */
    public String listAllMatchingKeys(String regex) {
        // Every key is followed by a newline, so keys a and b give "a\nb\n" and no match gives an
        // empty string.
        StringBuilder sb = new StringBuilder();

        // Append the returned keys
        for (String cMK : GlobalContext.listAllMatchingKeys(regex)) {
            sb.append(cMK).append("\n");
        }

        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.urlhandlers.globalcontext.jmx.GlobalContextManagerMBean#listAllNotMatchingKeys(java.lang.String)
     */
    public String listAllNotMatchingKeys(String regex) {
        // Same newline-terminated format as listAllMatchingKeys.
        StringBuilder sb = new StringBuilder();

        // Append the returned keys
        for (String cMK : GlobalContext.listAllNotMatchingKeys(regex)) {
            sb.append(cMK).append("\n");
        }

        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * @see de.lanritro.integration.urlhandlers.globalcontext.jmx.GlobalContextManagerMBean#listKeys()
     */
    public String listKeys() {
        // Same newline-terminated format as listAllMatchingKeys.
        StringBuilder sb = new StringBuilder();

        // Append the returned keys
        for (String cMK : GlobalContext.listKeys()) {
            sb.append(cMK).append("\n");
        }

        return sb.toString();
    }
}
