/*
 * Wraps one non-blocking SocketChannel in an SSLEngine and moves bytes between three buffers, all
 * kept in write mode between calls. mNetIn holds ciphertext read from the channel, mAppIn holds
 * plaintext for the packet reader, and mNetOut holds ciphertext waiting for the channel. Network
 * events arrive through ready(), while listen, beginHandshake, write and closeAfterWrite only set
 * state and queue mProcessTask, so all the work runs in process() on the selector thread.
 * process() reports connectionOpened once, steps the engine until it must wait for the network,
 * delivers decrypted packets, flushes ciphertext and sets the interest ops. Any exception closes
 * the socket through closeWith, which reports connectionBroken exactly once.
 */
package io.naga;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * The TLS client socket that NIOService.openSSLSocket returns. write() may be called from any
 * thread: packets are queued, and the channel and the SSLEngine are only used on the service's
 * selectBlocking() thread. By default packets are raw: a read hands over every byte decrypted so
 * far, and written bytes go out unchanged.
 */
class SSLSocketChannelResponder implements NIOSocketSSL {
	
	/**
	 * Everything decrypted so far is one packet.
	 */
	private static final PacketReader RAW_READER = new PacketReader() {
		public byte[] nextPacket(ByteBuffer buffer) {
			// Null on an empty buffer ends deliver's loop. Otherwise everything left becomes one
			// packet and the buffer is drained.
			if (!buffer.hasRemaining()) {
				return null;
			}
			byte[] packet = new byte[buffer.remaining()];
			buffer.get(packet);
			return packet;
		}
	};
	
	private static final PacketWriter RAW_WRITER = new PacketWriter() {
		public ByteBuffer[] write(ByteBuffer[] packet) {
			return packet;
		}
	};
	
	/**
	 * An empty source for handshake wraps, which produce TLS records but consume no application
	 * data.
	 */
	private static final ByteBuffer[] NO_DATA = { ByteBuffer.allocate(0) };
	
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes of not-yet-encrypted packet data per socket.
	 */
	private static final int DEFAULT_MAX_QUEUE_SIZE = 4 * 1024 * 1024;
	
	private static final class Packet {
		final ByteBuffer[] buffers;
		final Object tag;
		
		Packet(ByteBuffer[] buffers, Object tag) {
			this.buffers = buffers;
			this.tag = tag;
		}
	}
	
	private final NIOService mService;
	private final SocketChannel mChannel;
	private final SSLEngine mEngine;
	private final InetSocketAddress mAddress;
	
	/**
	 * One shared instance, queued by every cross-thread call. Running it twice is harmless,
	 * because process() only moves what is ready. Failures close the socket, as errors in ready()
	 * do.
	 */
	private final Runnable mProcessTask = new Runnable() {
		public void run() {
			try {
				process();
			} catch (Exception e) {
				closeWith(e);
			}
		}
	};
	
	private SelectionKey mKey;
	private volatile SocketObserver mObserver;
	private volatile PacketReader mReader = RAW_READER;
	private volatile PacketWriter mWriter = RAW_WRITER;
	private volatile Object mTag;
	private volatile boolean mConnected;
	private volatile boolean mHandshakeStarted;
	private volatile boolean mSecured;
	private volatile boolean mCloseAfterWrite;
	private volatile boolean mClosed;
	private volatile long mConnectTime = -1;
	private volatile long mBytesRead;
	private volatile long mBytesWritten;
	private volatile int mMaxQueueSize = DEFAULT_MAX_QUEUE_SIZE;
	private boolean mOpenedReported;
	
	// Guarded by itself, together with mQueueSize (the bytes not yet encrypted).
	private final Queue<Packet> mQueue = new ArrayDeque<Packet>();
	/**
	 * Bytes of queued packets that the engine has not yet consumed. write() adds a packet's framed
	 * size, and wrapNext subtracts what each wrap consumes.
	 */
	private long mQueueSize;
	
	// Used on the selector thread only. The buffers are kept ready for put (write mode).
	private final List<Object> mSentTags = new ArrayList<Object>();
	private ByteBuffer mNetIn;
	private ByteBuffer mNetOut;
	private ByteBuffer mAppIn;
	
	SSLSocketChannelResponder(NIOService service, SocketChannel channel, SSLEngine engine, InetSocketAddress address) {
		mService = service;
		mChannel = channel;
		mEngine = engine;
		mAddress = address;
		// Sized from the engine's session. The buffers grow later through enlarge when a record
		// does not fit.
		mNetIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		mNetOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		mAppIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
	}
	
	void register(Selector selector, boolean connected) throws IOException {
		if (connected) {
			mConnectTime = System.currentTimeMillis();
			mConnected = true;
		}
		// The key carries this socket as its attachment, which selectBlocking casts back to
		// dispatch readiness.
		mKey = mChannel.register(selector, connected ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT, this);
	}
	
	/**
	 * Handles the key's readiness on the selector thread.
	 */
	void ready(SelectionKey key) {
		try {
			// finishConnect throws when the connection fails, and the catch below reports that
			// through connectionBroken.
			if (key.isConnectable() && mChannel.finishConnect()) {
				mConnectTime = System.currentTimeMillis();
				mConnected = true;
			}
			if (key.isReadable()) {
				read();
			}
			process();
		} catch (Exception e) {
			closeWith(e);
		}
	}
	
	private void read() throws IOException {
		ByteBuffer buffer = mService.getReadBuffer();
		buffer.clear();
		// Reads at most the shared buffer's capacity. A count of -1 means the peer closed its end,
		// which becomes an EOFException and so a connectionBroken carrying it.
		int count = mChannel.read(buffer);
		if (count < 0) {
			throw new EOFException("connection closed by the remote end");
		}
		mBytesRead += count;
		buffer.flip();
		// Grows mNetIn when the new bytes would not fit beside ciphertext still waiting to form a
		// complete record.
		if (mNetIn.remaining() < count) {
			mNetIn = enlarge(mNetIn, count);
		}
		mNetIn.put(buffer);
	}
	
	/**
	 * Moves everything that can move now: connectionOpened, the handshake, decrypted packets to
	 * the observer, queued packets to the channel. Runs on the selector thread.
	 */
	private void process() throws IOException {
		if (mClosed || !mConnected) {
			return;
		}
		// Reported only once an observer is set. listen() queues processing, so a socket that is
		// already connected still hears connectionOpened.
		if (mObserver != null && !mOpenedReported) {
			mOpenedReported = true;
			mObserver.connectionOpened(this);
		}
		// Steps the engine until it needs the network or nothing moves. Before beginHandshake, no
		// TLS bytes flow at all.
		while (mHandshakeStarted && !mClosed && step()) {
		}
		if (mSecured && !mClosed) {
			deliver();
		}
		if (mClosed) {
			return;
		}
		flushNet();
		// A closeAfterWrite completes only when both the packet queue and the ciphertext buffer
		// are empty. Otherwise OP_WRITE is on only while ciphertext waits, so select() does not
		// keep returning for an always-writable socket.
		if (mCloseAfterWrite && mNetOut.position() == 0 && getWriteQueueSize() == 0) {
			close();
		} else if (!mClosed) {
			mKey.interestOps(SelectionKey.OP_READ | (mNetOut.position() > 0 ? SelectionKey.OP_WRITE : 0));
		}
	}
	
	/**
	 * One step of the engine; false when it has to wait for the network.
	 */
	private boolean step() throws IOException {
		switch (mEngine.getHandshakeStatus()) {
			case NEED_TASK:
				Runnable task;
				while ((task = mEngine.getDelegatedTask()) != null) {
					task.run();
				}
				return true;
			case NEED_WRAP:
				return wrap(NO_DATA);
			case NEED_UNWRAP:
			case NEED_UNWRAP_AGAIN:
				return unwrap();
			default:
				// The first time the engine is past the handshake, connectionSecured is reported,
				// and true keeps the loop going into the data phase.
				if (!mSecured) {
					mSecured = true;
					observer().connectionSecured(this);
					return true;
				}
				// Non-short-circuit | makes wrapNext run in the same step even when unwrap made
				// progress. The loop continues while either one moved bytes.
				return unwrap() | wrapNext();
		}
	}
	
	private boolean wrap(ByteBuffer[] source) throws IOException {
		SSLEngineResult result = mEngine.wrap(source, mNetOut);
		switch (result.getStatus()) {
			case BUFFER_OVERFLOW:
				// A full output buffer is flushed first, and its result tells whether the channel
				// took anything; false waits for OP_WRITE. Only an empty buffer that is too small
				// for a record is enlarged.
				if (mNetOut.position() > 0) {
					return flushNet();
				}
				mNetOut = enlarge(mNetOut, mEngine.getSession().getPacketBufferSize());
				return true;
			case CLOSED:
				throw new EOFException("TLS connection closed");
			default:
				return result.bytesConsumed() > 0 || result.bytesProduced() > 0;
		}
	}
	
	private boolean unwrap() throws IOException {
		SSLEngineResult result;
		// Flipped to read mode for the engine and compacted back in finally, so the write-mode
		// rule holds even when unwrap throws.
		mNetIn.flip();
		try {
			result = mEngine.unwrap(mNetIn, mAppIn);
		} finally {
			mNetIn.compact();
		}
		switch (result.getStatus()) {
			case BUFFER_OVERFLOW:
				mAppIn = enlarge(mAppIn, mEngine.getSession().getApplicationBufferSize());
				return true;
			// Underflow means no complete record is buffered yet. False stops the loop until more
			// bytes are read.
			case BUFFER_UNDERFLOW:
				return false;
			case CLOSED:
				throw new EOFException("TLS connection closed by the remote end");
			default:
				return result.bytesConsumed() > 0 || result.bytesProduced() > 0;
		}
	}
	
	/**
	 * Encrypts from the head of the queue. A packet whose last byte is encrypted waits in
	 * mSentTags until the channel has taken it.
	 */
	private boolean wrapNext() throws IOException {
		Packet packet;
		synchronized (mQueue) {
			packet = mQueue.peek();
		}
		if (packet == null) {
			return false;
		}
		// The consumed count comes from remaining before and after, and the packet is peeked, not
		// polled. If a 20,000-byte packet has 16,384 bytes consumed, mQueueSize drops by 16,384
		// and the packet stays at the head with 3,616 bytes left.
		long before = remaining(packet.buffers);
		boolean progress = wrap(packet.buffers);
		long after = remaining(packet.buffers);
		synchronized (mQueue) {
			mQueueSize -= before - after;
			if (after == 0) {
				mQueue.poll();
				mSentTags.add(packet.tag);
			}
		}
		// A finished packet counts as progress even when the wrap moved nothing, as for an empty
		// packet, so the next packet is tried.
		return progress || after == 0;
	}
	
	/**
	 * Writes what the channel takes; false if it took nothing.
	 */
	private boolean flushNet() throws IOException {
		mNetOut.flip();
		int count = mChannel.write(mNetOut);
		mNetOut.compact();
		mBytesWritten += count;
		// Tags are reported only once mNetOut is fully drained, when every byte of those packets
		// has gone to the channel. The list is copied and cleared first, so a callback that
		// triggers more work sees it empty.
		if (mNetOut.position() == 0 && !mSentTags.isEmpty()) {
			Object[] tags = mSentTags.toArray();
			mSentTags.clear();
			for (Object tag : tags) {
				observer().packetSent(this, tag);
			}
		}
		return count > 0;
	}
	
	private void deliver() throws IOException {
		mAppIn.flip();
		try {
			byte[] packet;
			// The reader takes only complete packets and leaves partial data for compact to keep.
			// The mClosed check stops delivery once a packetReceived callback has closed the
			// socket.
			while (!mClosed && (packet = mReader.nextPacket(mAppIn)) != null) {
				if (packet != PacketReader.SKIP_PACKET) {
					observer().packetReceived(this, packet);
				}
			}
		} finally {
			mAppIn.compact();
		}
	}
	
	/**
	 * Closes the channel and reports connectionBroken(this, ex) once, on the calling thread. A
	 * null ex means the close was asked for locally.
	 */
	void closeWith(Exception ex) {
		// Test-and-set under this lock, so only the first caller, from any thread, closes and
		// reports.
		synchronized (this) {
			if (mClosed) {
				return;
			}
			mClosed = true;
		}
		// Any write() after mClosed is set is refused. Packets already queued are dropped here and
		// the size is reset to 0.
		synchronized (mQueue) {
			mQueue.clear();
			mQueueSize = 0;
		}
		if (mKey != null) {
			mKey.cancel();
		}
		try {
			mChannel.close();
		} catch (IOException e) {
			// already unusable
		}
		mService.removeSocket(this);
		observer().connectionBroken(this, ex);
	}
	
	private SocketObserver observer() {
		SocketObserver observer = mObserver;
		// SocketObserver.NULL is used before listen(), so callbacks need no null checks.
		return observer == null ? SocketObserver.NULL : observer;
	}
	
	private static long remaining(ByteBuffer[] buffers) {
		long remaining = 0;
		for (ByteBuffer buffer : buffers) {
			remaining += buffer.remaining();
		}
		return remaining;
	}
	
	/**
	 * A larger copy with room for at least extra more bytes, in write mode like the original.
	 */
	private static ByteBuffer enlarge(ByteBuffer buffer, int extra) {
		// Example: capacity 16,709 with 16,000 bytes held and 1,000 more needed gives max(33,418,
		// 17,000) = 33,418. The held bytes are copied, and the copy is left in write mode just
		// after them.
		ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + extra));
		buffer.flip();
		larger.put(buffer);
		return larger;
	}
	
	public void beginHandshake() throws SSLException {
		mEngine.beginHandshake();
		// The flag lets process() start stepping the engine. Queueing wakes the selector thread to
		// send the first handshake bytes.
		mHandshakeStarted = true;
		mService.queue(mProcessTask);
	}
	
	public boolean isEncrypted() {
		return mSecured;
	}
	
	public boolean write(byte[] packet) {
		return write(packet, null);
	}
	
	/**
	 * Queues the packet, framed by the packet writer, and returns false if the socket is closed or
	 * the queue would grow past its maximum. packetSent(this, tag) follows once it has gone out.
	 */
	public boolean write(byte[] packet, Object tag) {
		// Framed before measuring, so the limit counts framing bytes too: with
		// DelimiterPacketWriter a 100-byte packet queues as 101.
		ByteBuffer[] buffers = mWriter.write(new ByteBuffer[] { ByteBuffer.wrap(packet) });
		long size = remaining(buffers);
		synchronized (mQueue) {
			// With the default limit, 4,194,000 bytes already queued refuse a 400-byte packet,
			// since 4,194,400 exceeds 4,194,304. A negative limit skips the check.
			if (mClosed || (mMaxQueueSize >= 0 && mQueueSize + size > mMaxQueueSize)) {
				return false;
			}
			mQueue.add(new Packet(buffers, tag));
			mQueueSize += size;
		}
		mService.queue(mProcessTask);
		return true;
	}
	
	public void queue(Runnable toRun) {
		mService.queue(toRun);
	}
	
	public long getBytesRead() {
		return mBytesRead;
	}
	
	public long getBytesWritten() {
		return mBytesWritten;
	}
	
	/**
	 * Milliseconds since the connection was made, -1 before that.
	 */
	public long getTimeOpen() {
		return mConnectTime < 0 ? -1 : System.currentTimeMillis() - mConnectTime;
	}
	
	public long getWriteQueueSize() {
		synchronized (mQueue) {
			return mQueueSize;
		}
	}
	
	public int getMaxQueueSize() {
		return mMaxQueueSize;
	}
	
	/**
	 * A negative size means no limit.
	 */
	public void setMaxQueueSize(int maxQueueSize) {
		mMaxQueueSize = maxQueueSize;
	}
	
	public void setPacketReader(PacketReader reader) {
		mReader = reader;
	}
	
	public void setPacketWriter(PacketWriter writer) {
		mWriter = writer;
	}
	
	/**
	 * connectionOpened follows on the selector thread once the connection is made, or at once if
	 * it already is.
	 */
	public void listen(SocketObserver observer) {
		// A null observer is replaced by SocketObserver.NULL, which also lets process() report
		// connectionOpened to it.
		mObserver = observer == null ? SocketObserver.NULL : observer;
		mService.queue(mProcessTask);
	}
	
	public void closeAfterWrite() {
		// process() closes the socket once everything queued has been sent.
		mCloseAfterWrite = true;
		mService.queue(mProcessTask);
	}
	
	public InetSocketAddress getAddress() {
		return mAddress;
	}
	
	public boolean isOpen() {
		return !mClosed;
	}
	
	public Object getTag() {
		return mTag;
	}
	
	public void setTag(Object tag) {
		mTag = tag;
	}
	
	/**
	 * Closes at once, dropping queued packets; connectionBroken(this, null) follows on this thread.
	 */
	public void close() {
		closeWith(null);
	}
	
}
