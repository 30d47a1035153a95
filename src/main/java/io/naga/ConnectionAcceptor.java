/*
 * Lets a server decide, from a peer's address, whether to accept a new connection; DENY refuses
 * every peer and ALLOW accepts every peer.
 */
package io.naga;

import java.net.InetSocketAddress;

public interface ConnectionAcceptor {
	
	static final ConnectionAcceptor DENY = new ConnectionAcceptor() {
		@Override
		public boolean acceptConnection(InetSocketAddress peer) {
			return false;
		}
	};
	
	static final ConnectionAcceptor ALLOW = new ConnectionAcceptor() {
		@Override
		public boolean acceptConnection(InetSocketAddress peer) {
			return true;
		}
	};
	
	boolean acceptConnection(InetSocketAddress peer);
	
}
