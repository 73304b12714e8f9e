/*
 * Management view of one TCP listener: its binding, workflow target, run flag and a stop
 * operation.
 */
package de.lanritro.integration.starter;

/**
 * JMX Interface for TcpStarter.
 *
 */
public interface TcpStarterMBean {

    String getIPAdress();

    int getPort();

    String getX4User();

    String getX4Process();

    boolean getIsRunning();

    void stopPort();
}
