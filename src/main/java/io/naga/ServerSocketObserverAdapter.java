package io.naga;

import java.io.IOException;

/**
 * Every callback is a no-op. Subclass it to override only the callbacks you need.
 */
public class ServerSocketObserverAdapter implements ServerSocketObserver {
	
	public void acceptFailed(IOException ex) {}

	public void serverSocketDied(Exception ex) {}

	public void newConnection(NIOSocket socket) {}
	
}
