/*
 * Turns raw bytes from the connection into frames, and outgoing payloads into typed packets.
 * createFrame reads the top two bits of a header byte to pick a frame kind. The private helpers
 * then read a big-endian length prefix and body from the wrapped payload and check them before
 * building a DataFrame, a response or a keepalive frame. Data frames are bound to a channel looked
 * up by id on the shared HeraldConnection. createPacket also takes its frame size from that shared
 * instance, so both rely on the connection singleton.
 */
package layer.sdk.herald;

import java.nio.ByteBuffer;

import layer.sdk.herald.channels.BaseChannel;
import layer.sdk.herald.exceptions.HeraldException;
import layer.sdk.herald.packets.ContactSyncMessagePacket;
import layer.sdk.herald.packets.DataPacket;
import layer.sdk.herald.packets.DedupSyncMessagePacket;
import layer.sdk.herald.packets.NormalizedMessagePacket;
import layer.sdk.herald.packets.SyncMessagePacket;
import layer.sdk.herald.packets.SystemMessagePacket;
import layer.sdk.herald.packets.frames.BaseFrame;
import layer.sdk.herald.packets.frames.DataFrame;
import layer.sdk.herald.packets.frames.control.KeepaliveFrame;
import layer.sdk.herald.packets.frames.response.ErrorResponse;
import layer.sdk.herald.packets.frames.response.OKResponse;

public class PacketFactory {

	public static final String TAG = PacketFactory.class.getSimpleName();

	/**
	 * Frame types sit in the two high bits of a frame header byte, so they range from 0 to 3.
	 */
	public static final byte FT_CONTROL = 0x00;
	public static final byte FT_DATA = 0x01;
	public static final byte FT_RESPONSE = 0x02;
	public static final byte FT_KEEPALIVE = 0x03;

	/**
	 * Packet types are carried in the low six bits of a data frame's inner header byte.
	 */
	public static final byte PT_NORMALIZED = 0x00;
	public static final byte PT_SYSTEM = 0x01;
	public static final byte PT_SYNC = 0x02;
	public static final byte PT_CONTACT_SYNC = 0x03;
	public static final byte PT_DEDUP_SYNC = 0x04;

    /**
     * Picks the packet class by type; any value outside 0 to 4 throws IllegalArgumentException
     * instead of returning null.
     */
    public static DataPacket createPacket(byte type, byte[] payload, BaseChannel channel) {
        if (type == PT_NORMALIZED) {
            return new NormalizedMessagePacket(payload, channel, HeraldConnection.getInstance().getFrameSize());
        } else if (type == PT_SYSTEM) {
            return new SystemMessagePacket(payload, channel, HeraldConnection.getInstance().getFrameSize());
        } else if (type == PT_SYNC) {
            return new SyncMessagePacket(payload, channel, HeraldConnection.getInstance().getFrameSize());
        } else if (type == PT_CONTACT_SYNC) {
            return new ContactSyncMessagePacket(payload, channel, HeraldConnection.getInstance().getFrameSize());
        } else if (type == PT_DEDUP_SYNC) {
            return new DedupSyncMessagePacket(payload, channel, HeraldConnection.getInstance().getFrameSize());
        } else {
            throw new IllegalArgumentException("invalid packet type - " + type);
        }
    }

	public static BaseFrame createFrame(byte header, byte[] payload) throws HeraldException {
		ByteBuffer buffer = ByteBuffer.wrap(payload);
		// Example: header 0x40 gives (0x40 & 0xC0) >> 6 = 1, a data frame; the mask also drops the
		// sign extension of negative bytes, so 0xC0 gives 3.
		int frameType = parseFrameType(header);
		
		Log.d(TAG, "createFrame: Header=" + header +
                ", Type=" + frameType +
                ", Buffer=" + buffer.toString() +
                ", buffer.remaining()= " + buffer.remaining());

		// Data and response frames read a length prefix from the buffer, while keepalive frames
		// consume nothing from it.
		switch (frameType) {
			case FT_CONTROL:
				throw new RuntimeException("client-side factory can't create control packets");
			case FT_DATA:
				return createDataFrame(buffer);
			case FT_RESPONSE:
				return createResponseFrame(buffer);
			case FT_KEEPALIVE:
				return createKeepaliveFrame();
			default:
				return null;
		}
	}

	private static BaseFrame createDataFrame(ByteBuffer buffer) throws HeraldException {
		Log.d(TAG, "createDataFrame: Buffer=" + buffer);

		// getInt throws BufferUnderflowException if fewer than four bytes are left, before any
		// HeraldException check runs.
		int length = buffer.getInt();
		Log.d(TAG, "createDataFrame; length= " + length);

		// length covers the 6-byte header (header byte, channel id, total size) plus the payload
		if (length < 6) {
			throw new HeraldException("invalid data frame length - " + length + " bytes");
		}

		
		byte header = buffer.get();
		byte type = parsePacketType(header);
		byte channelId = buffer.get();
		int totalSize = buffer.getInt();

		Log.d(TAG, "createDataFrame: PacketType=" + type +
                ", ChannelId=" + channelId +
                ", TotalSize=" + totalSize);
		
		// An unknown channel id fails the whole frame, so the channel must already be registered
		// on the connection when its frames arrive.
		BaseChannel channel = HeraldConnection.getInstance().getChannelById(channelId);
		if(channel == null) {
			throw new HeraldException("channel not found - " + channelId);
		}

		// Example: length 10 means a 4-byte payload, so at least 4 bytes must remain after the six
		// header bytes read above.
		if (length - 6 > buffer.remaining()) {
			throw new HeraldException("invalid data frame length - " + length + " bytes");
		}

		// totalSize is the size of the whole response spread over several frames, so it may exceed
		// this frame's payload but never be smaller; with length 10, any totalSize of 4 or more
		// passes.
		if (totalSize < 0 || totalSize < length - 6) {
			throw new HeraldException("invalid data frame total size - " + totalSize + " bytes");
		}
		
		byte[] payload = new byte[length - 6];
		buffer.get(payload, 0, payload.length);
		return new DataFrame(payload, totalSize, type, channel);
	}

    private static BaseFrame createResponseFrame(ByteBuffer buffer) throws HeraldException {
        int length = buffer.getInt();
        // A response frame body is a single header byte, so any other length is rejected.
        if (length != 1) {
            throw new HeraldException("invalid response packet length - " + length + " bytes");
        }

        byte header = buffer.get();
        byte type = parseResponseType(header);

        // Example: header 0x25 has bit 5 set, so it is not OK, and parseErrorCode gives 0x25 &
        // 0x1F = 5 for the ErrorResponse.
        if(type == 0) {
            return new OKResponse();
        }

        byte code = parseErrorCode(header);
        return new ErrorResponse(code);
    }

	private static byte parseFrameType(byte header){
		return (byte)((header & 0xC0) >> 6);
	}

	/**
	 * Example: inner header 0x42 gives 0x42 & 0x3F = 2, which is PT_SYNC.
	 */
	private static byte parsePacketType(byte header) {
		return (byte)(header & 0x3F);
	}

	private static BaseFrame createKeepaliveFrame() {
        return new KeepaliveFrame();
    }

	private static byte parseResponseType(byte header){
		return (byte)((header & 0x20) >> 5);
	}

	private static byte parseErrorCode(byte header){
		return (byte)(header & 0x1F);
	}
}
