package io.naga;

import java.io.IOException;

/**
 * Every callback is a no-op. Because the class is final, it cannot be subclassed to override
 * single callbacks.
 */
public final class ServerSocketObserverAdapter implements ServerSocketObserver {
	
	public void acceptFailed(IOException ex) {}

	public void serverSocketDied(Exception ex) {}

	public void newConnection(NIOSocket socket) {}
	
}
