/*
 * main reads an optional leading address, then the ports and offered versions, and opens both
 * server sockets. The provision port accepts on a new thread while the main thread accepts control
 * connections, and each accepted socket gets its own session thread. A session reads one header
 * and payload at a time and switches on the type. Only control sessions send the ABC map and the
 * full sync request after a resolution and answer keepalives with a keepalive; provision sessions
 * ack keepalives instead. Frames the device starts take ids from one counter shared by all
 * sessions, replies reuse the received id, and send and ack lock the stream while writing. A read
 * failure ends only its own session.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for a network element (NE) device, which is not rebuilt here. It listens on loopback at
 * a control port and a provision port, answers the engine's handshake, sends an ABC map that puts
 * every channel on its provision port, acks every frame in order, answers keepalives and prints
 * each command it receives.
 *
 * Run: java stubs/NeDevice.java [loopback address] [controlPort] [provisionPort] [offered DS versions...]
 * (defaults 127.0.0.1 5555 5556 30; offer e.g. 29 alone to see the engine refuse the negotiation).
 *
 * Frames are big-endian: a 20-byte header (int type, int srcIp, int messageId, int payloadLen,
 * int status) and the payload.
 */
public class NeDevice {

    static final int KEEPALIVE = 6, ACK = 18, NEGOTIATION_REPLY = 19, NEGOTIATION_REQUEST = 32,
            NEGOTIATION_RESOLUTION = 34, ABC_MAP = 37, UNIT_SET = 40, UNIT_SYNC_REQUEST = 42, UNIT_DELETE = 41, SYNC_BULK = 43, SYNC_STATUS = 44;
    static final int UNIT_SET_SIZE = 29;

    static InetAddress address = InetAddress.getLoopbackAddress();
    static int ip;
    static int controlPort = 5555;
    static int provisionPort = 5556;
    static int[] versions = {30};
    static final AtomicInteger messageIds = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int first = (args.length > 0 && args[0].contains(".")) ? 1 : 0;
        if (first == 1) address = InetAddress.getByName(args[0]);
        ip = ByteBuffer.wrap(address.getAddress()).getInt();
        if (args.length > first) controlPort = Integer.parseInt(args[first]);
        if (args.length > first + 1) provisionPort = Integer.parseInt(args[first + 1]);
        if (args.length > first + 2) {
            versions = new int[args.length - first - 2];
            for (int i = first + 2; i < args.length; i++) versions[i - first - 2] = Integer.parseInt(args[i]);
        }
        ServerSocket control = new ServerSocket(controlPort, 50, address);
        ServerSocket provision = new ServerSocket(provisionPort, 50, address);
        String host = address.getHostAddress();
        log("NE listening: control " + host + ":" + controlPort + ", provision " + host + ":" + provisionPort);
        new Thread(() -> accept(provision, false)).start();
        accept(control, true);
    }

    static void accept(ServerSocket server, boolean control) {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> session(socket, control)).start();
            } catch (IOException e) {
                log("accept failed: " + e.getMessage());
            }
        }
    }

    static void session(Socket socket, boolean control) {
        String channel = control ? "control" : "provision";
        int syncedChannels = 0;
        log(channel + " channel connected from " + socket.getRemoteSocketAddress());
        try (Socket s = socket;
             DataInputStream in = new DataInputStream(s.getInputStream());
             DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            while (true) {
                int type = in.readInt();
                in.readInt();
                int messageId = in.readInt();
                int length = in.readInt();
                in.readInt();
                byte[] payload = new byte[length];
                in.readFully(payload);
                ByteBuffer data = ByteBuffer.wrap(payload);
                switch (type) {
                    case NEGOTIATION_REQUEST:
                        log(channel + ": negotiation request");
                        ByteBuffer reply = ByteBuffer.allocate(5 + 4 * versions.length);
                        reply.put((byte) 2).putInt(versions.length);
                        for (int version : versions) reply.putInt(version);
                        send(out, NEGOTIATION_REPLY, messageId, reply.array());
                        ack(out, messageId);
                        break;
                    case NEGOTIATION_RESOLUTION:
                        log(channel + ": negotiation resolution, version " + payload[3]);
                        ack(out, messageId);
                        if (control) {
                            ByteBuffer map = ByteBuffer.allocate(4 + 4 + 2 + 1024);
                            map.putInt(1).putInt(ip).putShort((short) provisionPort);
                            for (int channelId = 0; channelId < 1024; channelId++) map.put((byte) 1);
                            send(out, ABC_MAP, messageIds.incrementAndGet(), map.array());
                            log("control: sent ABC map, all channels on provision port " + provisionPort);
                            // a device that (re)starts holds no units: it asks for a full sync
                            ByteBuffer request = ByteBuffer.allocate(4 + 1024).putInt(-1);
                            for (int channelId = 0; channelId < 1024; channelId++) request.put((byte) 1);
                            send(out, UNIT_SYNC_REQUEST, messageIds.incrementAndGet(), request.array());
                            log("control: sent full sync request");
                        }
                        break;
                    case KEEPALIVE:
                        log(channel + ": keepalive");
                        if (control) send(out, KEEPALIVE, messageIds.incrementAndGet(), new byte[0]);
                        else ack(out, messageId);
                        break;
                    case ACK:
                        break;
                    case SYNC_STATUS:
                        data.get();
                        if (data.getInt() == 1 && ++syncedChannels % 256 == 0) {
                            log(channel + ": sync end, " + syncedChannels + " channel(s) synced so far");
                        }
                        ack(out, messageId);
                        break;
                    case SYNC_BULK:
                        short syncChannel = data.getShort();
                        data.getInt();
                        data.getInt();
                        int count = data.getInt();
                        log(channel + ": sync bulk, channel " + syncChannel + ", " + count + " unit(s)");
                        for (int i = 0; i < count; i++) printUnitSet("  sync ", data);
                        ack(out, messageId);
                        break;
                    case UNIT_SET:
                        printUnitSet(channel + ": ", data);
                        ack(out, messageId);
                        break;
                    case UNIT_DELETE:
                        short deleteChannel = data.getShort();
                        log(channel + ": NetworkUnitDelete channel=" + deleteChannel + " unit=" + Integer.toUnsignedString(data.getInt()));
                        ack(out, messageId);
                        break;
                    default:
                        log(channel + ": message type " + type + ", " + length + " byte(s)");
                        ack(out, messageId);
                }
            }
        } catch (IOException e) {
            log(channel + " channel closed (" + e.getClass().getSimpleName() + ")");
        }
    }

    static void printUnitSet(String prefix, ByteBuffer data) {
        short channelId = data.getShort();
        int unitId = data.getInt();
        int groupId = data.getInt();
        byte direction = data.get();
        long inbound = data.getLong();
        long outbound = data.getLong();
        byte inboundLevel = data.get();
        byte outboundState = data.get();
        String[] directions = {"NONE", "INBOUND", "OUTBOUND", "BOTH"};
        String[] states = {"UNKNOWN", "CONGESTED", "CLEARED"};
        log(prefix + "NetworkUnitSet channel=" + channelId + " unit=" + Integer.toUnsignedString(unitId) + " group=" + groupId
                + " direction=" + (direction >= 0 && direction < 4 ? directions[direction] : direction)
                + " inboundMaxBW=" + inbound / 125 + " outboundMaxBW=" + outbound / 125
                + " inboundLevel=" + inboundLevel
                + " outboundState=" + (outboundState >= 0 && outboundState < 3 ? states[outboundState] : outboundState));
    }

    static void ack(DataOutputStream out, int messageId) throws IOException {
        synchronized (out) {
            out.writeInt(ACK);
            out.writeInt(ip);
            out.writeInt(messageId);
            out.writeInt(0);
            out.writeInt(0);
            out.flush();
        }
    }

    static void send(DataOutputStream out, int type, int messageId, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeInt(type);
            out.writeInt(ip);
            out.writeInt(messageId);
            out.writeInt(payload.length);
            out.writeInt(0);
            out.write(payload);
            out.flush();
        }
    }

    static void log(String line) {
        System.out.println(java.time.LocalTime.now().withNano(0) + " " + line);
    }
}
