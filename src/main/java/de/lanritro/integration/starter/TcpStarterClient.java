/*
 * Command-line counterpart of the TCP listener protocol: sends the input file as the whole
 * request, half-closes the socket to mark its end, prints the 4-byte big-endian status and saves
 * the remaining response bytes to the output file.
 */
package de.lanritro.integration.starter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TcpStarterClient {

    public static void main(final String[] args) {

        // usage always calls System.exit, so execution never continues with a wrong argument
        // count.
        if (args.length != 4) {
            TcpStarterClient.usage(null);
        }
        InputStream is = null;
        try {
            final InetAddress host = InetAddress.getByName(args[0]);
            final int port = Integer.parseInt(args[1]);
            if (port < 0 || port > 65535) {
                TcpStarterClient.usage(new IllegalArgumentException("port must be 0 <= port <= 65535"));
            }
            final FileInputStream fis = new FileInputStream(args[2]);
            // The output file is created or truncated before connecting, so it exists even if the
            // call fails.
            final FileOutputStream fos = new FileOutputStream(args[3]);
            final Socket socket = new Socket(host, port);
            TcpStarterClient.streamCopy(fis, socket.getOutputStream());
            // Required: the listener reads until end of stream, so without this half-close both
            // sides would wait.
            socket.shutdownOutput();
            fis.close();
            is = socket.getInputStream();
            final ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.BIG_ENDIAN);
            // Reads exactly four bytes before the body, since the server sends the status first.
            TcpStarterClient.readBuffer(is, buffer);
            System.out.println(buffer.getInt(0));
            TcpStarterClient.streamCopy(is, fos);
            socket.shutdownInput();
            fos.close();
            socket.close();
        } catch (final Exception e) {
            TcpStarterClient.usage(e);
        }
    }

    /**
     * Loops because a read may return fewer bytes than asked, e.g. 3 and then 1; end of stream
     * before the buffer is full is an error.
     */
    private static void readBuffer(final InputStream is, final ByteBuffer buffer) throws IOException {
        while (buffer.remaining() != 0) {
            int length = buffer.remaining();
            final byte[] chunk = new byte[length];
            length = is.read(chunk, 0, length);
            if (length == -1) {
                throw new IOException("Premature end of stream");
            }
            buffer.put(chunk, 0, length);
        }
    }

    /**
     * Exit code 1 for bad arguments without a cause, 2 when a throwable is given, after its stack
     * trace.
     */
    private static void usage(final Throwable t) {
        System.out.println("Usage: <host> <port> <inputfilename> <outputfilename>");
        if (t != null) {
            t.printStackTrace();
            System.exit(2);
        }
        System.exit(1);
    }

    private static void streamCopy(final InputStream source, final OutputStream destination) throws IOException {
        final byte[] buffer = new byte[4096];
        int count = source.read(buffer);
        while (count != -1) {
            destination.write(buffer, 0, count);
            count = source.read(buffer);
        }
    }
}
