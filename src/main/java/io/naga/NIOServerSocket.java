/*
 * Server socket contract: start listening with an observer, filter peers through a
 * ConnectionAcceptor, and expose the underlying ServerSocket.
 */
package io.naga;

import java.net.ServerSocket;

public interface NIOServerSocket extends NIOAbstractSocket {
	
	void listen(ServerSocketObserver observer);
	
	void setConnectionAcceptor(ConnectionAcceptor acceptor);
	
	ServerSocket socket();
	
}
