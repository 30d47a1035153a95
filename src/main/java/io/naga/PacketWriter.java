/*
 * Maps an array of outgoing packet buffers to the array of buffers to send.
 */
package io.naga;

import java.nio.ByteBuffer;

public interface PacketWriter {
	
	ByteBuffer[] write(ByteBuffer[] packet);
	
}
