/*
 * Describes a device owned by a user and persists it keyed by UUID. getDeviceForThisPhone looks up
 * the row whose UUID equals the one kept in LayerPrefs. When none exists, it builds one from
 * android.os.Build values and stores it, so repeated calls return the stored row. The simple
 * getters only expose base values through the Device interface.
 */
package layer.sdk.internal.models.person;

import android.os.Build;

import java.util.List;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.LayerPrefs;
import layer.sdk.internal.models.dao.person.DeviceDao;
import layer.sdk.user.Device;
import layer.sdk.user.User;

public class DeviceImpl extends DeviceBase implements Device {

    public DeviceImpl() {
    }

    public DeviceImpl(String UUID, String name, String token, String manufacturer, Integer typeInt,
                      String modelVersion, String os, String osVersion, String personImplUUID) {
        this.UUID = UUID;
        this.name = name;
        this.token = token;
        this.manufacturer = manufacturer;
        this.typeInt = typeInt;
        this.modelVersion = modelVersion;
        this.os = os;
        this.osVersion = osVersion;
        this.personImplUUID = personImplUUID;
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public String getManufacturer() {
        return super.getManufacturer();
    }

    @Override
    public String getModelVersion() {
        return super.getModelVersion();
    }

    @Override
    public String getOs() {
        return super.getOs();
    }

    @Override
    public String getOsVersion() {
        return super.getOsVersion();
    }

    @Override
    public User getUser() {
        try {
            // Any exception from resolving the owner yields null rather than propagating.
            return super.getUserImpl();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Type getType() {
        return Type.findByValue(super.getTypeInt());
    }

    public void setType(Type type) {
        super.setTypeInt(type.getValue());
    }


    public synchronized void insertOrUpdate() {
        // A random UUID is assigned once, before the first write; later calls keep it, so
        // insertOrReplace overwrites the same row.
        if (getUUID() == null) setUUID(java.util.UUID.randomUUID().toString());
        LayerImpl.getInstance().getDaoSession().getDeviceDao().insertOrReplace(this);
    }


    public DeviceImpl getDeviceForThisPhone() {
        List<DeviceImpl> list = LayerImpl.getInstance().getDaoSession().getDeviceDao().queryBuilder()
                .where(DeviceDao.Properties.UUID.eq(LayerPrefs.getDeviceUUID())).build().list();
        if (list.isEmpty()) {

            // no stored row for this device yet, so create and store one
            return createMyDeviceObject();

        } else {
            // With several matches, the first one returned by the query wins.
            return list.get(0);
        }
    }


    /**
     * Creates the DeviceImpl data object for this device and stores it.
     */
    private DeviceImpl createMyDeviceObject() {

        String name = Build.MODEL;
        // The manufacturer is prefixed unless the model already starts with it, compared
        // case-sensitively: MODEL "X1" with MANUFACTURER "Maker" gives "Maker X1", while a model
        // "Maker X1" stays unchanged.
        if (!name.startsWith(Build.MANUFACTURER)) {
            name = Build.MANUFACTURER + " " + name;
        }

        DeviceImpl device = new DeviceImpl(
                LayerPrefs.getDeviceUUID().toString(),
                name,
                null,
                Build.MANUFACTURER,
                Type.ANDROID.getValue(),
                Build.DEVICE,
                "Android",
                Build.VERSION.RELEASE,
                ""
        );

        // Written straight through the DAO with the UUID from LayerPrefs, so the next
        // getDeviceForThisPhone finds this row.
        LayerImpl.getInstance().getDaoSession().getDeviceDao().insertOrReplace(device);

        return device;
    }
}
