/*
 * Runs one TCP listener that turns each connection into a workflow call on the X4 server. The
 * constructor binds the server socket, run registers the JMX bean and accepts connections in a
 * loop, and each accepted socket gets its own thread running TcpStarterWorker. A worker reads the
 * whole request until the client half-closes, executes the configured user's process and writes
 * back a 4-byte big-endian status followed by the result bytes. stopPort closes the shared server
 * socket from another thread, which ends the accept loop.
 */
package de.lanritro.integration.starter;

import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.iXserv;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.rmi.RemoteException;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Class for a configured and startet TCP-Listerner.
 */
public class TcpStarter implements TcpStarterMBean, Runnable {

    /** Logger. */
    public static final Logger logger = Logger.getLogger(TcpStarter.class);

    /**
     * port configuration for this listener socket.
     */
    private final TcpConfig config;

    /**
     * X4 server, used to execute available workflows.
     */
    private final iXserv x4;

    /** Name of the JMX bean for this Starter. */
    private final ObjectName name;

    /**
     * the serversocket.
     */
    private ServerSocket server;

    /**
     * Reported through getIsRunning and set to false only by stopPort; volatile because the JMX
     * caller and the listener thread differ.
     */
    private volatile boolean run = true;

    public TcpStarter(final iXserv x4, final TcpConfig config) throws IOException {
        this.config = config;
        this.x4 = x4;
        // Binding happens here, so a busy port throws IOException to the creator before any thread
        // starts; a backlog of -1 gives ServerSocket's default queue length, and a null ip binds
        // all local addresses.
        this.server = new ServerSocket(config.port, -1, config.ip);
        ObjectName tmpName;
        try {
            tmpName = new ObjectName("de.lanritro." + Keywords.INSTANCENAME + ".TcpStarter:port="
                + config.port
                + ",host=" + config.ip);
        }catch (MalformedObjectNameException e) {
            // With no valid name, run skips JMX registration and the listener still works.
            tmpName = null;
        }
        this.name = tmpName;
    }


    /**
     * Copies in 4096-byte chunks until read returns -1 and leaves both streams open; the worker
     * relies on this to read a request that ends only when the client shuts down its output.
     */
    public static void streamCopy(final InputStream source, final OutputStream destination) throws IOException {
        final byte[] buffer = new byte[4096];

        int count = source.read(buffer);
        while (count != -1) {
            destination.write(buffer, 0, count);
            count = source.read(buffer);
        }
    }

    public class TcpStarterWorker implements Runnable {

        private Socket socket;

        public TcpStarterWorker(final Socket accept) {
            this.socket = accept;
        }

        @Override
        public void run() {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = this.socket.getInputStream();
                os = this.socket.getOutputStream();
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Blocks until end of stream, so a client that never half-closes its output keeps
                // this thread waiting.
                TcpStarter.streamCopy(is, baos);
                this.socket.shutdownInput();
                baos.close();
                // The request bytes are passed as-is with a fixed "utf-8" encoding and
                // octet-stream MIME type, whatever the client sent.
                final X4Document inputdoc = X4DocumentFactory.createX4Document(baos.toByteArray(), "utf-8",
                    "application/octet-stream");
                final Result result = TcpStarter.this.x4.executeWorkflow(TcpStarter.this.config.x4User,
                    TcpStarter.this.config.x4Process, null, inputdoc);
                final int status = result.getNumStatus();
                // Status framing: status 1 is sent as bytes 00 00 00 01. putInt with an index
                // writes absolutely, so array() still returns all four bytes.
                final ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.order(ByteOrder.BIG_ENDIAN);
                buffer.clear();
                buffer.putInt(0, status);
                os.write(buffer.array());
                final X4Document output = result.getResultAsX4Document();
                // With no result document the client receives only the four status bytes before
                // the stream ends.
                if (output != null) {
                    os.write(output.getAsByteArray());
                }
                os.flush();
            } catch (final RemoteException e) {
                TcpStarter.logger.error("Problems during process execution", e);
            } catch (final IOException e) {
                TcpStarter.logger.error("Problems with client connection", e);
            } finally {
                // Each close has its own try, so one failing close does not skip the others.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (final IOException e) {
                    TcpStarter.logger.error("Problems closing client connection", e);
                }
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (final IOException e) {
                    TcpStarter.logger.error("Problems closing client connection", e);
                }
                try {
                    this.socket.close();
                } catch (final IOException e) {
                    TcpStarter.logger.error("Problems closing client connection", e);
                }
            }
        }

    }

    /**
     * Helper class to store port configuration.
     */
    static class TcpConfig {

        /** the IP address of this port config. */
        public InetAddress ip;

        /** the port number of this port config. */
        public int         port;

        /** The X4 user name we found for this configuration. */
        public String      x4User;

        /** The X4 process name we found for this configuration. */
        public String      x4Process;
    }

    @Override
    public void run() {
        try {
            if (this.name != null) {
                final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                mbs.registerMBean(this, this.name);
            }
        } catch (final Exception e) {
            logger.warn("No JMX Bean registerd : " + this.name, e);
        }
        while (!this.server.isClosed()) {
            try {
                // When stopPort closes the socket, this blocking accept throws, which lands in the
                // catch below and ends the loop.
                final Socket accept = this.server.accept();
                final TcpStarterWorker worker = new TcpStarterWorker(accept);
                // One new thread per connection, named after port, user and process.
                final Thread thread = new Thread(worker, "X4_TCPWORKER_" + this.config.port + " "
                    + this.config.x4User + ":/" + this.config.x4Process);
                thread.start();
            } catch (final IOException e) {
                // Any accept failure, not only a stop, closes the listener for good; the loop does
                // not retry.
                logger.warn("Problems in Listener for Port " + this.config.ip + "#" + this.config.port, e);
                try {
                    this.server.close();
                } catch (final IOException e1) {
                    logger.warn("Problems closing Listener for Port " + this.config.ip + "#"
                        + this.config.port, e);
                }
            }
        }
    }

    @Override
    public String getIPAdress() {
        // InetAddress.toString yields "hostname/address"; null means the listener is bound to all
        // local addresses.
        if(this.config.ip != null){
            return this.config.ip.toString();
        }else{
            return null;
        }
    }

    @Override
    public int getPort() {
        return this.config.port;
    }

    @Override
    public String getX4Process() {
        return this.config.x4Process;
    }

    @Override
    public String getX4User() {
        return this.config.x4User;
    }

    @Override
    public boolean getIsRunning() {
        // Reflects only the flag: it stays true after an accept error closes the socket.
        return this.run;
    }

    @Override
    public void stopPort() {
        // Closing the socket unblocks the listener's accept; connections already handed to workers
        // run until they finish.
        this.run = false;
        try {
            this.server.close();
        } catch (IOException e) {
            logger.warn("Problems while closing server socket.", e);
        }
    }

}
