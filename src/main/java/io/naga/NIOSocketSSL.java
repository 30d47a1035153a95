/*
 * Socket variant whose handshake can be started explicitly and whose encryption state can be
 * queried.
 */
package io.naga;

import javax.net.ssl.SSLException;

public interface NIOSocketSSL extends NIOSocket {
    void beginHandshake() throws SSLException;
    boolean isEncrypted();
}
