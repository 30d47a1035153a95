/*
 * Callbacks for one connection's lifecycle: opened, secured and broken, plus each received packet
 * and the tag of each sent packet; NULL is a shared SocketObserverAdapter instance.
 */
package io.naga;

public interface SocketObserver {
	
	static final SocketObserver NULL = new SocketObserverAdapter();
	
	void connectionOpened(NIOSocket socket);

	void connectionSecured(NIOSocket socket);
	
	void connectionBroken(NIOSocket socket, Exception ex);
	
	void packetReceived(NIOSocket socket, byte[] packet);
	
	void packetSent(NIOSocket socket, Object tag);
	
}
