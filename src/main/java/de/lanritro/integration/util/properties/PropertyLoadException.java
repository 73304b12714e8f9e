/*
 * Checked exception raised when a properties resource cannot be found or read.
 */
package de.lanritro.integration.util.properties;

public class PropertyLoadException extends Exception
{
    private static final long serialVersionUID = -5957979553146645572L;

    public PropertyLoadException(String message) {
        super(message);
    }
}
