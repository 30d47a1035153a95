/*
 * Body part interface pairing a settable mime type string with settable raw bytes.
 */
package layer.sdk.messages;

/**
 * One part of a message body: data of one mime type.
 */
public interface BodyPart {

    /**
     * @return mime type, e.g. "text/plain"
     */
    public String getMimeType();

    public void setMimeType(String mimeType);

    /**
     * @return the raw data of the part
     */
    public byte[] getData();

    public void setData(byte[] data);

}
