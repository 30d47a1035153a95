/*
 * An IOException subtype that carries a reason message, declared by PacketReader.nextPacket.
 */
package io.naga.exception;

import java.io.IOException;

public class ProtocolViolationException extends IOException {
	
	private static final long serialVersionUID = 6869467292395980590L;
	
	public ProtocolViolationException(String reason) {
		super(reason);
	}
	
}
