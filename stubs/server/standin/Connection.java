// Stand-in for the real Herald server (test scope): the tie between the stand-in's connections and its in-memory service.
package standin;
/** One client connection, as the in-memory service sees it. */
public interface Connection {
    /** The access token this connection authenticated with (Herald auth frame), or null. */
    String getAccessToken();
    /** Sends a push packet of this type (PacketFactory.PT_SYNC / PT_CONTACT_SYNC) on each of this connection's push channels. */
    void push(byte packetType);
}
