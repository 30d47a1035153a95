package layer.sdk.herald;

import java.io.ByteArrayOutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import layer.sdk.herald.callbacks.ChannelListener;
import layer.sdk.herald.channels.RPCChannel;
import layer.sdk.herald.packets.DataPacket;
import layer.sdk.herald.packets.NormalizedMessagePacket;
import layer.sdk.herald.packets.frames.DataFrame;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift transport carried over one RPC channel of the shared HeraldConnection. Writes are
 * buffered until flush, and reads block until a whole response has been rebuilt from incoming
 * frames.
 */
public class HeraldTransport extends TTransport implements ChannelListener {

    private static final String TAG = HeraldTransport.class.getSimpleName();

    private HeraldConnection connection;
    private RPCChannel channel;
    private ByteArrayOutputStream outputBuffer;
    private ByteBuffer inputBuffer;
    private ByteArrayOutputStream inputFrames;

    private WaitLock readLock;

    /**
     * Checks whether or not this transport is open, meaning connected.
     * @return - true iff this transport is open
     */
    @Override
    public boolean isOpen() {
        return connection != null && connection.isConnected() && channel != null;
    }

    /**
     * Takes the shared connection and allocates an RPC channel on it.
     * @throws TTransportException in cases when the transport is already open, when the underlying
     * connection reports it's not connected or when no RPC channels are available.
     */
    @Override
    public void open() throws TTransportException {
        if (isOpen()) {
            throw new TTransportException("transport already open");
        }

        connection = HeraldConnection.getInstance();

        if (!connection.isConnected()) {
            throw new TTransportException("underlying connection has not been established");
        }

        // A new lock is made on each open and bound to the connection, so waiting readers give up
        // when the connection disconnects.
        readLock = new WaitLock(connection);
        channel = connection.getAvailableRPCChannel(this);
        if (channel == null) {
            throw new TTransportException("no available RPC channel found");
        }
    }

    /**
     * Releases the RPC channel, wakes up any waiting reader and clears all internal variables.
     * After a failed open there may be no channel or lock to release.
     */
    @Override
    public void close() {
        Log.d(TAG, "close");
        if (channel != null) {
            channel.release();
        }

        channel = null;
        connection = null;

        if (readLock != null) {
            readLock.unlock();
        }
        readLock = null;
    }

    /**
     * Waits until a complete response has been received through the incoming data frames
     * (see {@link HeraldTransport#frameReceived(RPCChannel, DataFrame)}) and then copies
     * the requested part of it into the given array.
     *
     * @param buf - a reference to a byte array object that will be filled with the response data.
     * @param off - the offset to fill the byte array from
     * @param len - number of bytes to read
     * @return - the number of bytes read
     * @throws TTransportException if the underlying connection has been closed
     */
    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        Log.v(TAG, "read: waitUntilUnlocked");
        readLock.waitUntilUnlocked();

        // waitUntilUnlocked also returns when the connection drops or close() runs, which nulls
        // connection. In both cases no response was assembled, so this check must come before
        // inputBuffer is touched.
        if ((connection == null) || !connection.isConnected()) {
            throw new TTransportException("underlying connection has been closed");
        }

        Log.v(TAG, "read: Offset=" + off + ", Length=" + len + ", BytesLength=" + buf.length);
        // This always copies exactly len bytes. ByteBuffer.get throws BufferUnderflowException if
        // fewer remain.
        inputBuffer.get(buf, off, len);
        Log.v(TAG, "read: Bytes=" + buf + ", Bytes=" + buf + ", Input=" + inputBuffer);

        // Once the response is fully consumed the buffer is dropped, and the next frameReceived
        // starts a fresh one.
        if (!inputBuffer.hasRemaining()) {
            inputBuffer = null;
        }

        return len;
    }

    /**
     * Appends data to the output buffer; it is sent to the server on {@link HeraldTransport#flush()}.
     * @param buf - byte array holding the data to send
     * @param off - offset of the buffer to send
     * @param len - length of the data to send
     * @throws TTransportException
     */
    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        if (outputBuffer == null) {
            outputBuffer = new ByteArrayOutputStream(len);
        }

        Log.v(TAG, "write: Offset=" + off + ", Length=" + len + ", BytesLength=" + buf.length);
        outputBuffer.write(buf, off, len);
    }

    /**
     * Sends the outputBuffer as a packet and destroys it.
     */
    @Override
    public void flush() {
        Log.v(TAG, "flush: Buffer=" + outputBuffer);

        DataPacket packet = new NormalizedMessagePacket(outputBuffer.toByteArray(), channel, connection.getFrameSize());
        // Clearing the buffer makes the next write start a new message.
        outputBuffer = null;

        // readers wait until the response has been received
        Log.v(TAG, "flush: locking waitLock");
        // The lock must be set before the packet goes out. If the reply arrived first, its unlock
        // would run and this lock would then leave the reader waiting with nothing left to release
        // it.
        readLock.lock();
        connection.sendDataPacket(packet);
    }

    @Override
    public synchronized void frameSent(RPCChannel channel, DataFrame frame) {
        Log.d(TAG, "frameSent: Channel=" + channel + ", Frame=" + frame);
    }

    /**
     * Reconstructs a response from a series of incoming frames.
     * The payload of each incoming frame is collected until the total response
     * size has been received, and then made available through inputBuffer.
     * Once the response is complete, the waiting thread gets released.
     *
     * @param channel - the RPC channel that received the frame
     * @param frame - a received frame
     */
    @Override
    public synchronized void frameReceived(RPCChannel channel, DataFrame frame) {
        if (inputFrames == null) {
            inputFrames = new ByteArrayOutputStream();
        }

        Log.v(TAG, "frameReceived: Channel=" + channel + ", Frame=" + frame + ", Input=" + inputFrames.size());
        byte[] payload = frame.getPayload();
        // The sum is cast to long so it cannot overflow int. A frame that would go past the
        // declared total size throws before any of its bytes are kept.
        if ((long) inputFrames.size() + payload.length > frame.getTotalSize()) {
            throw new BufferOverflowException();
        }
        inputFrames.write(payload, 0, payload.length);

        // The response is complete only when the collected bytes equal the total size. For
        // example, with a total of 10, frames of 6 and 4 bytes unlock the reader after the second
        // frame.
        if (inputFrames.size() == frame.getTotalSize()) {
            Log.v(TAG, "frameReceived: unlocking waitLock");
            inputBuffer = ByteBuffer.wrap(inputFrames.toByteArray());
            inputFrames = null;

            readLock.unlock();
        }
    }

    @Override
    public TConfiguration getConfiguration() { return TConfiguration.DEFAULT; }

    @Override
    public void updateKnownMessageSize(long size) {}

    @Override
    public void checkReadBytesAvailable(long numBytes) {}

}
