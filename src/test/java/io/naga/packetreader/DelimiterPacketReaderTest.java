/*
 * Feeds hand-filled ByteBuffers to an AsciiLinePacketReader built with 4 as its cap. It checks
 * that a packet may span reads, that two packets may share one read, and that overlong input is
 * refused. nextPacket reads from position to limit and leaves unconsumed bytes for the next call.
 */
package io.naga.packetreader;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import io.naga.exception.ProtocolViolationException;

import java.nio.ByteBuffer;

import org.junit.Test;

public class DelimiterPacketReaderTest {

    private final AsciiLinePacketReader reader = new AsciiLinePacketReader(4);

    private String next(ByteBuffer buffer) throws ProtocolViolationException {
        byte[] packet = reader.nextPacket(buffer);
        return packet == null ? null : new String(packet, US_ASCII);
    }

    @Test
    public void packetSplitOverReadsAndTwoInOneRead() throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.put("ab".getBytes(US_ASCII)).flip();
        assertNull(next(buffer));
        // Returning null consumed nothing: position stays 0, so compact() keeps "ab" at the front
        // for the next fill.
        assertEquals(0, buffer.position());
        buffer.compact().put("c\nd\ne".getBytes(US_ASCII)).flip();
        assertEquals("abc", next(buffer));
        assertEquals("d", next(buffer));
        // "e" has no newline, so nextPacket returns null and the buffer's next byte is still 'e'.
        assertNull(next(buffer));
        assertEquals("e", new String(new byte[] { buffer.get() }, US_ASCII));
    }

    @Test
    public void packetOverTheCapThrowsWithOrWithoutItsDelimiter() {
        // Five bytes go over the cap of 4 whether or not a newline follows them.
        assertThrows(ProtocolViolationException.class, () -> next(ByteBuffer.wrap("abcde".getBytes(US_ASCII))));
        assertThrows(ProtocolViolationException.class, () -> next(ByteBuffer.wrap("abcde\n".getBytes(US_ASCII))));
    }
}
