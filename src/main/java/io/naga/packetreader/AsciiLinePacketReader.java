/*
 * Passes the newline byte as the delimiter to DelimiterPacketReader, optionally with a maximum
 * line length.
 */
package io.naga.packetreader;

public class AsciiLinePacketReader extends DelimiterPacketReader {
	
	public AsciiLinePacketReader() {
		super((byte) '\n');
	}
	
	public AsciiLinePacketReader(int maxLineLength) {
		super((byte) '\n', maxLineLength);
	}
	
}
