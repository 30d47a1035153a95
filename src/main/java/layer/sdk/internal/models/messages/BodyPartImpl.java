package layer.sdk.internal.models.messages;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;
import java.util.List;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.dao.messages.BodyPartDao;
import layer.sdk.messages.BodyPart;

/**
 * Part of the body of the message.
 */
public class BodyPartImpl extends BodyPartBase implements BodyPart {

    //<editor-fold desc="Getters/Setters">
    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public void setMimeType(String mimeType) {
        // Null is rejected here, while the two-argument constructor assigns fields without any
        // check.
        if (null == mimeType)
            throw new IllegalArgumentException("Parameter mimeType is null");

        super.setMimeType(mimeType);
    }

    @Override
    public byte[] getData() {
        return super.getData();
    }

    @Override
    public void setData(byte[] data) {
        if (null == data)
            throw new IllegalArgumentException("Parameter data is null");

        super.setData(data);
    }

    //</editor-fold>


    //<editor-fold desc="Constructors">
    public BodyPartImpl() {
    }

    public BodyPartImpl(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data;
    }
    //</editor-fold>


    /**
     * Inserts body part into DB or updates (when body part with the same mime type and data already exist in DB
     * for the same message (connected by message UUID)).
     */
    public synchronized void insertOrUpdate() {

        // Only an entity without an id is matched against stored rows; one that already has an id
        // is written under that id.
        if (null == getId()) {
            final QueryBuilder<BodyPartImpl> qb = LayerImpl.getInstance().getDaoSession().getBodyPartDao().queryBuilder();
            qb.where(BodyPartDao.Properties.MessageImplUUID.eq(messageImplUUID), BodyPartDao.Properties.MimeType.eq(mimeType, true));

            final List<BodyPartImpl> res = qb.list();
            if (!res.isEmpty()) {
                for (final BodyPartImpl bodyPartImpl : res) {
                    // Arrays.equals compares contents, so equal bytes in separate arrays match,
                    // and two null arrays also count as equal.
                    if (Arrays.equals(bodyPartImpl.getData(), getData())) {
                        // Taking the stored row's id makes insertOrReplace overwrite that row
                        // instead of adding a duplicate part.
                        setId(bodyPartImpl.getId());
                        break;
                    }
                }
            }
        }

        // Lowercasing happens after the lookup above, which ignores case, so a mime type set with
        // capitals still finds the lowercased row stored before.
        if (null != mimeType)
            mimeType = mimeType.toLowerCase();

        LayerImpl.getInstance().getDaoSession().getBodyPartDao().insertOrReplace(this);
    }


    /* DEBUG */

    @Override
    public String toString() {
        return "Body<" + " messageUUID= " + messageImpl + "; " + "mimeType= " + getMimeType() + "; " + "data= " + data.length + "; " + ">";
    }

}
