// Stand-in for the real Herald server (test scope): the server side of one Herald connection, written
// from the client's frames (HeraldConnection, PacketFactory, packets/frames/**, channels/**).
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client connection. The client first sends an InitFrame (the marker "LAYER", two version bytes
 * and the frame size, with no length prefix); every frame after that, both ways, is a 4-byte
 * big-endian length and that many bytes, the first being the header: its top two bits are the frame
 * type (0 control, 1 data, 2 response, 3 keepalive).
 */
class HeraldSession implements Connection, Runnable {

    private static final String TAG = HeraldSession.class.getSimpleName();

    private static final byte[] LAYER = {0x4c, 0x41, 0x59, 0x45, 0x52};

    private static final int FT_CONTROL = 0;
    private static final int FT_DATA = 1;
    private static final int FT_KEEPALIVE = 3;

    /** Channel types as AddChannelFrame sends them (HeraldConnection.ChannelType values). */
    private static final int PUSH = 0;
    private static final int RPC = 1;

    private static final byte[] OK = {0, 0, 0, 1, (byte) 0x80};
    /** An error response (0xA0 | code) with code 1; the client only tells OK from error. */
    private static final byte[] ERROR = {0, 0, 0, 1, (byte) 0xA1};
    private static final byte[] KEEPALIVE = {0, 0, 0, 1, (byte) 0xC0};

    private final StandInServer server;
    private final Socket socket;
    private final OutputStream out;

    /** Channel id to channel type; push() reads it from other threads. */
    private final Map<Integer, Integer> channels = new HashMap<Integer, Integer>();
    /** RPC requests being reassembled, by channel id, each sized to its total size. */
    private final Map<Integer, ByteBuffer> requests = new HashMap<Integer, ByteBuffer>();

    private volatile String accessToken;
    /** Set by close(), so that the reader's failure then is expected. */
    private volatile boolean closing;
    private int frameSize;

    HeraldSession(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void push(byte packetType) {
        List<Integer> pushChannels = new ArrayList<Integer>();
        synchronized (channels) {
            for (Map.Entry<Integer, Integer> channel : channels.entrySet()) {
                if (channel.getValue() == PUSH) {
                    pushChannels.add(channel.getKey());
                }
            }
        }
        try {
            // The client reads nothing from a push but its type, so the payload is empty.
            for (int id : pushChannels) {
                send(packetType, id, new byte[0]);
            }
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public void run() {
        boolean connected = false;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            byte[] marker = new byte[LAYER.length];
            in.readFully(marker);
            if (!Arrays.equals(marker, LAYER)) {
                throw new IOException("no init frame");
            }
            in.readByte(); // version major
            in.readByte(); // version minor
            frameSize = in.readInt();
            if (frameSize < 1) {
                throw new IOException("invalid frame size " + frameSize);
            }
            write(OK);
            server.getStore().connected(this);
            connected = true;

            while (true) {
                int length = in.readInt();
                if (length < 1) {
                    throw new IOException("invalid frame length " + length);
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                frameReceived(frame);
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (Exception e) {
            if (!closing) {
                System.err.println(TAG + ": dropping the connection: " + e);
            }
        } finally {
            close();
            if (connected) {
                server.getStore().disconnected(this);
            }
            server.removed(this);
        }
    }

    void close() {
        closing = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already gone
        }
    }

    void write(byte[] bytes) throws IOException {
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    private void frameReceived(byte[] frame) throws Exception {
        byte header = frame[0];
        switch ((header & 0xC0) >> 6) {
            case FT_CONTROL:
                write(control(header, frame) ? OK : ERROR);
                break;
            case FT_DATA:
                dataFrameReceived(frame);
                break;
            case FT_KEEPALIVE:
                write(KEEPALIVE);
                break;
            default:
                throw new IOException("unexpected frame, header " + header);
        }
    }

    /**
     * Auth (0x00 and the token), add channel (0x04 | type, id) or delete channel (0x08, id).
     *
     * @return whether it succeeded
     */
    private boolean control(byte header, byte[] frame) {
        if (header == 0) {
            // AuthFrame encodes the token with the platform's default charset.
            String token = new String(frame, 1, frame.length - 1);
            if (!server.getStore().isIssuedToken(token)) {
                return false;
            }
            accessToken = token;
            // The client drops all its channels when authenticated, and adds them again.
            synchronized (channels) {
                channels.clear();
            }
            requests.clear();
            return true;
        }
        if (frame.length != 2) {
            return false;
        }
        int id = frame[1] & 0xFF;
        if ((header & 0x0C) == 0x04) {
            int type = header & 3;
            if ((type != PUSH) && (type != RPC)) {
                return false;
            }
            synchronized (channels) {
                channels.put(id, type);
            }
        } else if (header == 0x08) {
            synchronized (channels) {
                channels.remove(id);
            }
        } else {
            return false;
        }
        requests.remove(id);
        return true;
    }

    /**
     * A data frame: header 0x40 | packet type, channel id, 4-byte total size, payload. The payloads
     * on an RPC channel add up to one request of the total size, which the store answers.
     */
    private void dataFrameReceived(byte[] frame) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(frame);
        byte type = (byte) (in.get() & 0x3F);
        int id = in.get() & 0xFF;
        int totalSize = in.getInt();
        Integer channelType;
        synchronized (channels) {
            channelType = channels.get(id);
        }
        if ((channelType == null) || (channelType != RPC)) {
            throw new IOException("data frame on channel " + id + ", which is no RPC channel");
        }

        ByteBuffer request = requests.get(id);
        if (request == null) {
            request = ByteBuffer.allocate(totalSize);
            requests.put(id, request);
        } else if (request.capacity() != totalSize) {
            throw new IOException("total size " + totalSize + " differs from " + request.capacity());
        }
        request.put(in);
        if (!request.hasRemaining()) {
            requests.remove(id);
            byte[] reply = server.getStore().handle(this, request.array());
            // a one-way call has no reply, and the client reads none
            if (reply.length > 0) {
                send(type, id, reply);
            }
        }
    }

    /**
     * Sends a packet on a channel, split into frames of at most the frame size the client asked
     * for; an empty packet still takes one frame.
     */
    private void send(byte type, int channelId, byte[] data) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        int offset = 0;
        do {
            int length = Math.min(frameSize, data.length - offset);
            ByteBuffer frame = ByteBuffer.allocate(10 + length);
            frame.putInt(6 + length).put((byte) (0x40 | type)).put((byte) channelId).putInt(data.length);
            frame.put(data, offset, length);
            frames.write(frame.array());
            offset += length;
        } while (offset < data.length);
        write(frames.toByteArray());
    }
}
