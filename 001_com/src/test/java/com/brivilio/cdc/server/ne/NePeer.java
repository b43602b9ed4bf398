/*
 * Plays the NE side of the engine's control and provision channels over plain TCP. Each server
 * socket has a daemon thread that accepts connections and starts one reader thread per socket;
 * readers parse each frame, append a summary to received, and answer version requests, keepalives
 * and acks. The test thread polls received through count and waitFor, and drop closes the sockets
 * while the listeners stay up, so the engine can reconnect.
 */
package com.brivilio.cdc.server.ne;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Test helper: the NE end of the engine's control and provision channels. It answers the
 * handshake with the versions it is given, puts every channel on its provision port, acks every
 * frame and records each frame received as {channel (0 control, 1 provision), type, unit id, and for
 * a NetworkUnitSet its inbound and outbound max BW, outbound state code and inbound level (rule) byte}.
 */
public class NePeer {

    /**
     * Written by reader threads and read by the test thread, hence a copy-on-write list.
     */
    public final List<int[]> received = new CopyOnWriteArrayList<>();
    /**
     * Every accepted socket is kept, even after it closes, so drop can close them all.
     */
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final ServerSocket control;
    private final ServerSocket provision;
    private final int[] versions;

    public NePeer(int controlPort, int provisionPort, int... versions) throws IOException {
        this(InetAddress.getLoopbackAddress(), controlPort, provisionPort, versions);
    }

    public NePeer(InetAddress address, int controlPort, int provisionPort, int... versions) throws IOException {
        this.versions = versions;
        // Backlog 50; port 0 binds a free port, which controlPort reports.
        control = new ServerSocket(controlPort, 50, address);
        provision = new ServerSocket(provisionPort, 50, address);
        accept(control, 0);
        accept(provision, 1);
    }

    private void accept(ServerSocket server, int channel) {
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    // Threads started here inherit daemon status from this daemon thread, so
                    // readers do not hold the JVM open.
                    Socket socket = server.accept();
                    sockets.add(socket);
                    new Thread(() -> session(socket, channel)).start();
                } catch (IOException e) {
                    // Ends the listener once its server socket fails or is closed.
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void session(Socket socket, int channel) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream());
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            while (true) {
                // Each frame is a 20-byte header of five ints (type, an unused int, message id,
                // payload length, another unused int) followed by the payload.
                int type = in.readInt();
                in.readInt();
                int messageId = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readInt();
                in.readFully(payload);
                ByteBuffer data = ByteBuffer.wrap(payload);
                // For types 40 and 41 the unit id sits at offset 2 after the channel id; for type
                // 40 the bandwidth longs at offsets 11 and 19 are divided by 125, undoing the
                // factor the command applies, and bytes 28 and 27 hold the state code and level.
                received.add(new int[] {channel, type, (type == 40 || type == 41) ? data.getInt(2) : 0,
                    type == 40 ? (int) (data.getLong(11) / 125) : 0, type == 40 ? (int) (data.getLong(19) / 125) : 0, type == 40 ? payload[28] : 0, type == 40 ? payload[27] : 0});
                if (type == 32) {
                    // The version reply is a byte 2, the version count and one int per version; it
                    // then falls through to the ack below.
                    ByteBuffer reply = ByteBuffer.allocate(5 + 4 * versions.length).put((byte) 2).putInt(versions.length);
                    for (int version : versions) {
                        reply.putInt(version);
                    }
                    send(out, 19, messageId, reply.array());
                } else if (type == 6 && channel == 0) {
                    // A type 6 on control is echoed back with id 1000 plus the request's, and is
                    // not acked.
                    send(out, 6, 1000 + messageId, new byte[0]);
                    continue;
                } else if (type == 18) {
                    // Acks from the engine get no answer, which keeps the two sides from acking
                    // each other forever.
                    continue;
                }
                send(out, 18, messageId, new byte[0]);
                if (type == 34 && channel == 0) {
                    // After acking a type 34 on control, a type 37 map lists one entry: the
                    // provision address and port, then 1024 flag bytes all set to 1, so every
                    // channel uses the provision port.
                    ByteBuffer map = ByteBuffer.allocate(1034).putInt(1).put(provision.getInetAddress().getAddress()).putShort((short) provision.getLocalPort());
                    for (int channelId = 0; channelId < 1024; channelId++) {
                        map.put((byte) 1);
                    }
                    send(out, 37, 2000 + messageId, map.array());
                }
            }
        } catch (IOException e) {
            // the engine or the test closed the connection
        }
    }

    private static void send(DataOutputStream out, int type, int messageId, byte[] payload) throws IOException {
        // Locks the stream so a frame's header and payload stay together if more than one thread
        // writes.
        synchronized (out) {
            out.writeInt(type);
            out.writeInt(0x7f000001);
            out.writeInt(messageId);
            out.writeInt(payload.length);
            out.writeInt(0);
            out.write(payload);
            out.flush();
        }
    }

    public int controlPort() {
        return control.getLocalPort();
    }

    /** Closes every connection the engine opened, as a device that drops does. */
    public void drop() throws IOException {
        // Iterates a copy; closing each socket ends its reader through the IOException its blocked
        // read then throws.
        for (Socket socket : new ArrayList<>(sockets)) {
            socket.close();
        }
    }

    public long count(Predicate<int[]> frame) {
        return received.stream().filter(frame).count();
    }

    public boolean waitFor(Predicate<int[]> frame, long count) throws InterruptedException {
        // Polls up to 300 × 100 ms, about 30 seconds, until at least count matching frames are
        // recorded.
        for (int i = 0; i < 300 && count(frame) < count; i++) {
            Thread.sleep(100);
        }
        return count(frame) >= count;
    }
}
