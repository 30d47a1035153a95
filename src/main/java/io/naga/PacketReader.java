package io.naga;

import io.naga.exception.ProtocolViolationException;

import java.nio.ByteBuffer;

/**
 * Cuts packets out of the read buffer. Null means no full packet yet. SKIP_PACKET is matched by
 * identity, not by content.
 */
public interface PacketReader {
	
	//Make sure this is the same object, a zero-length array allocates no memory anyway
	//This makes sure calls like if (reader.nextPacket(buffer) != PacketReader.SKIP_PACKET) work
	static final byte[] SKIP_PACKET = new byte[0];
	
	/**
	 * @return Return the next packet read from the socket or null if one is not available
	 */
	byte[] nextPacket(ByteBuffer buffer) throws ProtocolViolationException;
	
}
