/*
 * Adapts a stored recipient row to the public Recipient interface, with one row per message UUID
 * and layer address id and a delivery state kept as an int. Relation getters wrap the base lazy
 * lookups, so a detached or missing relation yields null or a fallback address instead of an
 * exception. insertOrUpdate reuses an existing row for the same message and address.
 */
package layer.sdk.internal.models.messages;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import layer.sdk.LayerAddress;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.models.dao.messages.RecipientDao;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.utilities.LayerAddressUtil;
import layer.sdk.messages.Message;
import layer.sdk.messages.Recipient;

public class RecipientImpl extends RecipientBase implements Recipient {

    /**
     * New recipients start PENDING. Only the three-argument constructor picks another state, and
     * it needs a non-null state because getValue is called on it.
     */
    public RecipientImpl() {
        setStateInt(State.PENDING.getValue());
    }

    public RecipientImpl(String messageImplUUID, String layerAddressId) {
        setStateInt(State.PENDING.getValue());

        this.messageImplUUID = messageImplUUID;
        this.layerAddressId = layerAddressId;
    }

    public RecipientImpl(Recipient.State state, String messageImplUUID, String layerAddressId) {
        this.stateInt = state.getValue();
        this.messageImplUUID = messageImplUUID;
        this.layerAddressId = layerAddressId;
    }


    @Override
    public LayerAddressImpl getLayerAddressImpl() {
        try {
            // An address with no stored row (neither the user's nor a contact's) loads null, and
            // takes the fallback below too.
            return java.util.Objects.requireNonNull(super.getLayerAddressImpl());
        } catch (Exception e) {
            // Catching every exception also covers a detached entity, whose base lookup throws, so
            // callers get an address built from the stored id rather than an exception.
            return LayerAddressUtil.newLayerAddressImpl(super.getLayerAddressId());
        }
    }

    @Override
    public LayerAddress getLayerAddress() {
        return getLayerAddressImpl();
    }

    /**
     * Only the generated id is stored; the address object itself is neither kept nor persisted
     * here.
     */
    public void setLayerAddress(LayerAddress layerAddress) {
        super.setLayerAddressId(LayerAddressUtil.generateLayerAddressId(layerAddress));
    }


    @Override
    public Recipient.State getState() {
        // A row with no stored state reads as PENDING, matching the constructors' default.
        if (super.getStateInt() == null)
            return State.PENDING;
        return State.findByValue(super.getStateInt());
    }

    public void setState(Recipient.State state) {
        this.stateInt = state.getValue();
    }

    @Override
    public Message getMessage() {
        return getMessageImpl();
    }

    @Override
    public MessageImpl getMessageImpl() {
        try {
            return super.getMessageImpl();
        } catch (Exception e) {
            return null;
        }
    }


    // Reuse the id of an existing row with the same message and address so no duplicate is inserted
    public synchronized void insertOrUpdate() {
        if (getId() == null) {

            QueryBuilder<RecipientImpl> qb = LayerImpl.getInstance().getDaoSession().getRecipientDao().queryBuilder();
            qb.where(RecipientDao.Properties.MessageImplUUID.eq(messageImplUUID), RecipientDao.Properties.LayerAddressId.eq(layerAddressId));
            List<RecipientImpl> res = qb.list();

            // Only the first match is used; when there is none, id stays null and insertOrReplace
            // adds a new row.
            if (!res.isEmpty()) setId(res.get(0).getId());

        }

        LayerImpl.getInstance().getDaoSession().getRecipientDao().insertOrReplace(this);
    }

    @Override
    public boolean equals(Object o) {
        // Two recipients are equal only when both layer address ids are non-null and match. The
        // message UUID and state are ignored, so recipients of different messages with one address
        // compare equal, and hashCode uses the same id.
        return getLayerAddressId() != null && ((RecipientImpl) o).getLayerAddressId() != null && getLayerAddressId().equals(((RecipientImpl) o).getLayerAddressId());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(getLayerAddressId());
    }

    @Override
    public String toString() {
        return "Recipients< layerAddressId= " + layerAddressId + "; messageImplUUID= " + messageImplUUID + "; state= " + stateInt + "; >";
    }
}
