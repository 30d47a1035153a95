/*
 * Read-only interface for a registered device: descriptive strings, push token, owning user and
 * platform type, with no setters.
 */
package layer.sdk.user;

/**
 * A device of the user, as registered with the server.
 */
public interface Device {

    /**
     * Platform of a device. Names and values are those of the wire protocol.
     */
    public enum Type {
        /**
         * findByValue maps an incoming int back to a constant and returns null for anything but 0
         * or 1, so a caller must treat an unknown platform as null.
         */
        ANDROID(0),
        IOS(1);

        private final int value;

        private Type(int value) {
            this.value = value;
        }

        /**
         * @return the stored int value
         */
        public int getValue() {
            return value;
        }

        /**
         * @return the type with the given value, or null if there is none
         */
        public static Type findByValue(int value) {
            for (Type t : values()) {
                if (t.value == value) return t;
            }
            return null;
        }
    }

    /**
     * @return name of the device, e.g. its model
     */
    public String getName();

    /**
     * @return push token of the device
     */
    public String getToken();

    public String getManufacturer();

    public String getModelVersion();

    /**
     * @return operating system, e.g. "Android"
     */
    public String getOs();

    public String getOsVersion();

    /**
     * @return the user the device belongs to
     */
    public User getUser();

    public Type getType();

}
