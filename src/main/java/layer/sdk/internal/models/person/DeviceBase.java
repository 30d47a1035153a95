/*
 * Plain value holder for a device's columns. Each field has a getter and a setter with no checks,
 * and every field is an object type, so null means no value is stored. The class adds no session
 * or relation code of its own.
 */
package layer.sdk.internal.models.person;

/**
 * Device entity fields. typeInt holds the Device.Type value.
 */
public abstract class DeviceBase extends PersonChildBase {

    protected String UUID;
    protected String name;
    protected String token;
    protected String manufacturer;
    /**
     * An Integer rather than an int, so a device with no type keeps null instead of 0.
     */
    protected Integer typeInt;
    protected String modelVersion;
    protected String os;
    protected String osVersion;

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Integer getTypeInt() {
        // Returns null when no type is stored, and unboxing that null into an int throws
        // NullPointerException.
        return this.typeInt;
    }

    public void setTypeInt(Integer typeInt) {
        this.typeInt = typeInt;
    }

    public String getModelVersion() {
        return this.modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public String getOs() {
        return this.os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
