/*
 * Configures DelimiterPacketWriter with the newline byte as its delimiter.
 */
package io.naga.packetwriter;

public class AsciiLinePacketWriter extends DelimiterPacketWriter {
	
	public AsciiLinePacketWriter() {
		super((byte) '\n');
	}
	
}
