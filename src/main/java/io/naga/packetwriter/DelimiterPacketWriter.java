/*
 * Frames each outgoing packet by appending a single delimiter byte as an extra buffer.
 */
package io.naga.packetwriter;

import io.naga.PacketWriter;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sends each packet unchanged followed by one delimiter byte.
 */
public class DelimiterPacketWriter implements PacketWriter {
	
	private final byte mDelimiter;
	
	public DelimiterPacketWriter(byte delimiter) {
		mDelimiter = delimiter;
	}
	
	public ByteBuffer[] write(ByteBuffer[] packet) {
		// copyOf keeps the same buffer objects and adds one empty slot for the delimiter.
		ByteBuffer[] framed = Arrays.copyOf(packet, packet.length + 1);
		framed[packet.length] = ByteBuffer.wrap(new byte[] { mDelimiter });
		return framed;
	}
	
}
