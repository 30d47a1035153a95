/*
 * Configures DelimiterPacketWriter with the zero byte as its delimiter.
 */
package io.naga.packetwriter;

public class ZeroDelimitedPacketWriter extends DelimiterPacketWriter {
	
	public ZeroDelimitedPacketWriter() {
		super((byte) 0x00);
	}
	
}
