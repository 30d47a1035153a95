/*
 * Client connection contract: packets are written with an optional tag, framed by a PacketReader
 * and PacketWriter, and reported to the SocketObserver passed to listen; the write queue has a
 * settable maximum size.
 */
package io.naga;

public interface NIOSocket extends NIOAbstractSocket {

    boolean write(byte[] packet);

    boolean write(byte[] packet, Object tag);

    void queue(Runnable toRun);

    long getBytesRead();

    long getBytesWritten();

    long getTimeOpen();

    long getWriteQueueSize();

    int getMaxQueueSize();

    void setMaxQueueSize(int maxQueueSize);

    void setPacketReader(PacketReader reader);

    void setPacketWriter(PacketWriter writer);

    void listen(SocketObserver observer);

    void closeAfterWrite();

}
