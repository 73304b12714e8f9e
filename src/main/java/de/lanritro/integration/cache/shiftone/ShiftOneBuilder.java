package de.lanritro.integration.cache.shiftone;

import de.lanritro.integration.cache.api.Cache;
import de.lanritro.integration.cache.api.CacheBuilder;
import de.lanritro.integration.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import org.shiftone.cache.CacheConfiguration;
import org.shiftone.cache.CacheFactory;

/**
 * This class builds new ShiftOneCaches
 */
public class ShiftOneBuilder implements CacheBuilder {

    /**
     * Shared by every builder and loaded once by the static block; stays null if loading fails,
     * and then each buildCache call logs the failure and returns null.
     */
    private static CacheConfiguration config; // shiftone cache configuration

    private String wrappers;

    /** cache timeout in minutes */
    private String timeout = "15";

    /** cache size */
    private String size = "1000";

    /**
     * cache factory name
     */
    private String factoryName = "lfu";

    static {
        /* read cache properties from resource bundle */
        try {
            final ResourceBundle bun = ResourceBundle
                    .getBundle("de/lanritro/integration/cache/shiftone/cache");
            Properties props = new Properties();
            // CacheConfiguration takes Properties, so every key of the bundle is copied over as a
            // string.
            final Enumeration keys = bun.getKeys();
            while (keys.hasMoreElements()) {
                final String key = (String) keys.nextElement();
                props.put(key, bun.getString(key));
            } // end of while ()

            // suppress console output of the configuration
            PrintStream ss=System.out;
            // The configuration prints while it is built, so System.out points at a throwaway
            // buffer for the constructor and is put back right after.
            System.setOut(new PrintStream(new ByteArrayOutputStream()));
            config = new CacheConfiguration(props);
            System.setOut(ss);

        } catch (Exception e) {
           LogHelper.generalError(e);
        }

    } // end of static

    /**
     * {@inheritDoc}
     */
    @Override
    public Cache buildCache(String name) {
        // Null is checked before parsing so a missing value and a malformed one give different
        // messages.
        if (timeout == null)
            throw new IllegalArgumentException("Parameter Timeout not set");

        if (size == null)
            throw new IllegalArgumentException("Parameter Size not set");

        int timeoutInt;
        int sizeInt;
        try {
            // Surrounding whitespace is accepted; anything else that is not an int becomes
            // IllegalArgumentException.
            timeoutInt = Integer.parseInt(timeout.trim());
        } catch (Exception e1) {
            throw new IllegalArgumentException("Incorrect parameter Timeout");
        }
        try {
            sizeInt = Integer.parseInt(size.trim());
        } catch (Exception e1) {
            throw new IllegalArgumentException("Incorrect parameter Size");
        }

        try {
            CacheFactory factory = config.getCacheFactory(factoryName);
            // Minutes become milliseconds, e.g. 15 -> 900000; int arithmetic, so the product only
            // fits for timeouts up to 35791 minutes.
            org.shiftone.cache.Cache cache = factory.newInstance(name, 1000 * 60
                    * timeoutInt, sizeInt);
            return new ShiftOneCache(cache);
        } catch (Exception e) {
            // Any failure here (unknown factoryName, config not loaded) is logged and yields null,
            // so callers must handle a null cache.
            LogHelper.generalError(e);
            return null;
        }
    }

    /**
     * Getter for cache size
     * 
     * @return size
     */
    public String getSize() {
        return size;
    }

    /**
     * Setter for cache size
     * 
     * @param size
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     * 
     * Getter for cache timeout
     * 
     * @return timeout
     */
    public String getTimeout() {
        return timeout;
    }

    /**
     * 
     * Setter for cache timeout
     * 
     * @param timeout
     */
    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    /**
     * Getter for cache wrapper class names
     * 
     * @return wrappers
     */
    public String getWrappers() {
        return wrappers;
    }

    /**
     * Setter for cache wrapper class names
     * 
     * @param wrappers
     */
    public void setWrappers(String wrappers) {
        this.wrappers = wrappers;
    }

    /**
     * @return factoryName
     */
    public String getFactoryName() {
        return factoryName;
    }

    /**
     * @param factoryName
     */
    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

} // end of class ShiftOneBuilder
