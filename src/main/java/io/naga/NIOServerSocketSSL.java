/*
 * Server socket variant that also exposes an SSLContext.
 */
package io.naga;

import javax.net.ssl.SSLContext;

public interface NIOServerSocketSSL extends NIOServerSocket {
    SSLContext getSSLContext();
}
