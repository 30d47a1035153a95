/*
 * Callbacks a server socket reports: failed accepts, its own death, and each new connection.
 */
package io.naga;

import java.io.IOException;

public interface ServerSocketObserver {
	
	void acceptFailed(IOException ex);
	
	void serverSocketDied(Exception ex);
	
	void newConnection(NIOSocket socket);
	
}
