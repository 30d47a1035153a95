/*
 * Cuts the decrypted byte stream into packets at a single delimiter byte. The socket calls it
 * repeatedly until it returns null, and any packet past the size cap raises
 * ProtocolViolationException.
 */
package io.naga.packetreader;

import io.naga.PacketReader;
import io.naga.exception.ProtocolViolationException;

import java.nio.ByteBuffer;

/**
 * Splits the incoming bytes at a delimiter byte. A packet is the bytes before the delimiter; the
 * delimiter itself is consumed and not handed over.
 */
public class DelimiterPacketReader implements PacketReader {
	
	/**
	 * The cap used when none is given.
	 */
	public static final int DEFAULT_MAX_PACKET_SIZE = 65536;
	
	private final byte mDelimiter;
	private final int mMaxPacketSize;
	
	public DelimiterPacketReader(byte delimiter) {
		this(delimiter, DEFAULT_MAX_PACKET_SIZE);
	}
	
	/**
	 * maxPacketSize caps a packet's length without its delimiter; longer data is a protocol
	 * violation, whether or not its delimiter has arrived yet.
	 */
	public DelimiterPacketReader(byte delimiter, int maxPacketSize) {
		mDelimiter = delimiter;
		mMaxPacketSize = maxPacketSize;
	}
	
	/**
	 * Returns null and leaves the buffer's position where it was while no delimiter has arrived.
	 */
	public byte[] nextPacket(ByteBuffer buffer) throws ProtocolViolationException {
		// Absolute get(i) scans without moving the position, so an incomplete packet is left
		// untouched.
		int start = buffer.position();
		for (int i = start; i < buffer.limit(); i++) {
			if (buffer.get(i) == mDelimiter) {
				// A delimiter at index 5 with position 0 gives a 5-byte packet and leaves the
				// position at 6.
				checkSize(i - start);
				byte[] packet = new byte[i - start];
				buffer.get(packet);
				buffer.get(); // the delimiter
				return packet;
			}
		}
		// With no delimiter yet, data already past the cap is rejected now instead of being
		// buffered further.
		checkSize(buffer.remaining());
		return null;
	}
	
	private void checkSize(int size) throws ProtocolViolationException {
		if (size > mMaxPacketSize) {
			throw new ProtocolViolationException("packet exceeds " + mMaxPacketSize + " bytes");
		}
	}
	
}
