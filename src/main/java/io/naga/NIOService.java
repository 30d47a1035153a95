/*
 * Runs a single-threaded, selector-driven event loop for TLS client sockets. openSSLSocket
 * registers each new SSLSocketChannelResponder with the shared Selector and keeps it in mSockets.
 * selectBlocking, called repeatedly by the owner, first drains mTasks, then dispatches each ready
 * key to its socket; other threads fill mTasks through queue(), which also wakes the selector.
 * close() may come from any thread. It marks the service closed and either closes everything
 * itself or wakes the selecting thread, which then closes every socket and the selector in its
 * finally block.
 */
package io.naga;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLEngine;

/**
 * Owns one Selector and drives the sockets opened through it. The caller lends it a thread by
 * calling selectBlocking() in a loop; all socket I/O and all observer callbacks run there, except
 * the connectionBroken of a socket closed locally while no thread is selecting, which runs on the
 * closing thread.
 */
public class NIOService {
	
	private final Selector mSelector;
	/**
	 * One buffer serves every socket's raw reads. It is only touched on the selecting thread,
	 * where each socket copies out what it read before the next socket runs.
	 */
	private final ByteBuffer mReadBuffer;
	/**
	 * A concurrent queue, because queue() is called from any thread while only the selecting
	 * thread polls it.
	 */
	private final Queue<Runnable> mTasks = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * Copy-on-write, so closeAll can iterate while each socket's close removes itself through
	 * removeSocket without a ConcurrentModificationException.
	 */
	private final List<SSLSocketChannelResponder> mSockets = new CopyOnWriteArrayList<SSLSocketChannelResponder>();
	private volatile boolean mClosed;
	// The thread inside selectBlocking(), if any; guarded by this.
	private Thread mSelectingThread;
	
	/**
	 * readBufferSize is the most a socket reads from its channel at once; the buffer is shared by
	 * all sockets of this service.
	 */
	public NIOService(int readBufferSize) throws IOException {
		mSelector = Selector.open();
		mReadBuffer = ByteBuffer.allocate(readBufferSize);
	}
	
	/**
	 * Starts connecting to host:port and returns at once. The engine is put in client mode; the
	 * TLS handshake starts only when NIOSocketSSL.beginHandshake() is called, typically from
	 * SocketObserver.connectionOpened.
	 */
	public NIOSocket openSSLSocket(SSLEngine engine, String host, int port) throws IOException {
		engine.setUseClientMode(true);
		InetSocketAddress address = new InetSocketAddress(host, port);
		SocketChannel channel = SocketChannel.open();
		try {
			channel.configureBlocking(false);
			// A non-blocking connect returns true only if the connection completed at once.
			// Otherwise the socket registers for OP_CONNECT and finishes in ready().
			boolean connected = channel.connect(address);
			SSLSocketChannelResponder socket = new SSLSocketChannelResponder(this, channel, engine, address);
			socket.register(mSelector, connected);
			mSockets.add(socket);
			return socket;
		} catch (IOException | RuntimeException e) {
			// e.g. an unresolved host: the channel would otherwise leak on every retry
			channel.close();
			throw e;
		}
	}
	
	/**
	 * Runs the queued tasks, waits for socket events and handles them. Returns quietly once the
	 * service is closed, after closing what a close() from another thread left to it.
	 */
	public void selectBlocking() throws IOException {
		// Recorded so close() can tell whether another thread is inside the loop and must do the
		// closing.
		synchronized (this) {
			mSelectingThread = Thread.currentThread();
		}
		try {
			Runnable task;
			// Tasks run before selecting, so writes and listen calls queued since the last round
			// take effect. A task that closes the service stops the rest.
			while (!mClosed && (task = mTasks.poll()) != null) {
				task.run();
			}
			if (mClosed) {
				return;
			}
			// Blocks until a key is ready or until queue() or close() calls wakeup().
			mSelector.select();
			Iterator<SelectionKey> keys = mSelector.selectedKeys().iterator();
			while (!mClosed && keys.hasNext()) {
				SelectionKey key = keys.next();
				// Removed by hand: the selector does not clear its selected-key set, so a key left
				// in it would be handled again on the next round.
				keys.remove();
				((SSLSocketChannelResponder) key.attachment()).ready(key);
			}
		} catch (ClosedSelectorException e) {
			// closed from another thread while selecting
		} finally {
			synchronized (this) {
				mSelectingThread = null;
			}
			// Runs on the selecting thread when close() came from another thread, which only set
			// the flag and woke this one.
			if (mClosed) {
				closeAll();
			}
		}
	}
	
	/**
	 * Closes every socket (each reports connectionBroken with a null exception) and the selector.
	 * Safe from any thread and more than once. While another thread is in selectBlocking(), that
	 * thread is woken and does the closing, so the callbacks stay on it.
	 */
	public void close() {
		synchronized (this) {
			if (mClosed) {
				return;
			}
			mClosed = true;
			// When the caller is itself the selecting thread, as from inside a callback, or when
			// no thread is selecting, the closing happens right here.
			if (mSelectingThread != null && mSelectingThread != Thread.currentThread()) {
				mSelector.wakeup();
				return;
			}
		}
		closeAll();
	}
	
	private void closeAll() {
		for (SSLSocketChannelResponder socket : mSockets) {
			socket.close();
		}
		try {
			mSelector.close();
		} catch (IOException e) {
			// nothing is left to release
		}
	}
	
	/**
	 * Runs the task on the selectBlocking() thread, soon.
	 */
	void queue(Runnable task) {
		// Tasks queued after close are dropped. The wakeup makes a blocked select() return so the
		// task runs promptly.
		if (!mClosed) {
			mTasks.add(task);
			mSelector.wakeup();
		}
	}
	
	ByteBuffer getReadBuffer() {
		return mReadBuffer;
	}
	
	void removeSocket(SSLSocketChannelResponder socket) {
		mSockets.remove(socket);
	}
	
}
