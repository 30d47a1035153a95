/*
 * Shared contract for client and server sockets: closable, with an address, an open state and an
 * attachable tag object.
 */
package io.naga;

import java.io.Closeable;
import java.net.InetSocketAddress;

public interface NIOAbstractSocket extends Closeable {
	
	InetSocketAddress getAddress();
	
	boolean isOpen();
	
	Object getTag();
	
	void setTag(Object tag);
	
}
