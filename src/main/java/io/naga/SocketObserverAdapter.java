/*
 * Implements every SocketObserver callback as an empty method, so a subclass overrides only the
 * events it handles.
 */
package io.naga;

/**
 * Every callback is a no-op. Subclass it to override only the callbacks you need.
 */
public class SocketObserverAdapter implements SocketObserver {
	
	public void connectionOpened(NIOSocket socket) {}
	
	public void connectionSecured(NIOSocket socket) {}
	
	public void connectionBroken(NIOSocket socket, Exception ex) {}
	
	public void packetReceived(NIOSocket socket, byte[] packet) {}
	
	public void packetSent(NIOSocket socket, Object tag) {}
	
}
