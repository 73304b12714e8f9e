/*
 * Prints every JVM system property to standard output through Properties.list.
 */
package de.lanritro.integration.adapter.fileconverter.client;

public class PropertyDump {
    public static void main(String[] args) {
        System.getProperties().list(System.out);
    }
}
