/*
 * Persists one participant row that ties a conversation id to a layer address id, using the DAO
 * session held by the LayerImpl singleton. insertOrUpdate looks up an existing row for the same
 * pair before writing. equals and hashCode use that same pair, so in-memory identity matches
 * stored identity.
 */
package layer.sdk.internal.models.messages;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.dao.messages.ParticipantDao;

public class ParticipantImpl extends ParticipantBase {


    public ParticipantImpl() {
    }

    /**
     * Fields are set directly, and nothing is stored until insertOrUpdate is called.
     */
    public ParticipantImpl(Long conversationImplId, String layerAddressId) {
        this.conversationImplid = conversationImplId;
        this.layerAddressId = layerAddressId;
    }


    // Reuse the id of an existing row with the same conversation and address so no duplicate is inserted
    public synchronized void insertOrUpdate() {
        if (getId() == null) {

            QueryBuilder<ParticipantImpl> qb = LayerImpl.getInstance().getDaoSession().getParticipantDao().queryBuilder();
            qb.where(ParticipantDao.Properties.ConversationImplid.eq(conversationImplid), ParticipantDao.Properties.LayerAddressId.eq(layerAddressId));
            List<ParticipantImpl> res = qb.list();

            // Only the first match is used: if rows 7 and 9 both hold the pair (3, "a"), this
            // object takes id 7 and the write then replaces row 7.
            if (!res.isEmpty()) setId(res.get(0).getId());

        }

        LayerImpl.getInstance().getDaoSession().getParticipantDao().insertOrReplace(this);
    }

    @Override
    public String toString() {
        return "Participant< id= " + id + "; layerAddressId= " + layerAddressId + "; conversationImplid= " + conversationImplid + "; >";
    }

    @Override
    public boolean equals(Object o) {
        // The id is ignored, so an unsaved participant equals a stored one with the same
        // conversation and address, and hashCode hashes the same two values.
        return o instanceof ParticipantImpl
                && java.util.Objects.equals(((ParticipantImpl) o).getConversationImplid(), getConversationImplid())
                && java.util.Objects.equals(((ParticipantImpl) o).getLayerAddressId(), getLayerAddressId());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getConversationImplid(), getLayerAddressId());
    }
}
