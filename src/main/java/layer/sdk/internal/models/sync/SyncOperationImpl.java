/*
 * Keeps queued sync work as rows in the local database and answers queries over it: new messages,
 * tag updates and recipient-state changes are written as PENDING operations, which
 * getPendingOperations reads back and markPendingOperationsAsSent switches to SENT. Server
 * progress is recorded as RECEIVED rows, and getServerLastSyncOperation returns their highest
 * serverSEQ. Every read and write goes through the DAO session of the LayerImpl singleton, and
 * several writes run inside runInTx so that a check and its insert commit together. Type and
 * Status map the enum constants to the integers stored in each row.
 */
package layer.sdk.internal.models.sync;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.events.MessageRecipientStateEvent;
import layer.sdk.internal.helpers.SyncMessageThread;
import layer.sdk.internal.models.dao.sync.SyncOperationDao;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.RecipientImpl;
import layer.sdk.messages.Recipient;

public class SyncOperationImpl extends SyncOperationBase{
    private static final String TAG = SyncOperationImpl.class.getSimpleName();

    /**
     * Stores the enum's integer, which getStatus reads back through Status.findByValue; a stored
     * value outside 0 to 2 gives null.
     */
    public void setStatus(Status status) {
        super.setOperationStatusInt(status.getValue());
    }

    public Status getStatus() {
        return Status.findByValue(super.getOperationStatusInt());
    }

    public void setType(Type type) {
        super.setTypeInt(type.getValue());
    }

    public Type getType() {
        return Type.findByValue(super.getTypeInt());
    }

    /**
     * Returns the row key from insertOrReplace; an operation that already has an id overwrites
     * that row, which is how status changes are saved.
     */
    public synchronized long insertOrUpdate() {
        return LayerImpl.getInstance().getDaoSession().getSyncOperationDao().insertOrReplace(this);
    }

    /**
     * Picks the RECEIVED row with the largest serverSEQ by sorting descending and keeping one; for
     * example rows with 3 and 9 give 9, and no RECEIVED row at all gives 0.
     */
    public static long getServerLastSyncOperation(){
        QueryBuilder<SyncOperationImpl> qb = LayerImpl.getInstance().getDaoSession().getSyncOperationDao().queryBuilder();
        qb.where(SyncOperationDao.Properties.OperationStatusInt.eq(Status.RECEIVED.getValue()));
        qb.orderDesc(SyncOperationDao.Properties.ServerSEQ);
        qb.limit(1);
        List<SyncOperationImpl> result = qb.list();
        if(!result.isEmpty()){
            return result.get(0).getServerSEQ();
        }
        return 0;
    }

    /**
     * Records serverSEQ as a RECEIVED row unless one with that exact value exists; the lookup and
     * the insert share one transaction. Rows are added rather than replaced, and
     * getServerLastSyncOperation takes the maximum.
     */
    public static void setServerLastSyncOperation(final long serverSEQ){
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                QueryBuilder<SyncOperationImpl> qb = LayerImpl.getInstance().getDaoSession().getSyncOperationDao().queryBuilder();
                qb.where(SyncOperationDao.Properties.ServerSEQ.eq(serverSEQ),
                        SyncOperationDao.Properties.OperationStatusInt.eq(Status.RECEIVED.getValue()));
                if (!qb.list().isEmpty()) return;
                SyncOperationImpl operation = new SyncOperationImpl();
                operation.setServerSEQ(serverSEQ);
                operation.setStatus(Status.RECEIVED);
                operation.insertOrUpdate();
            }
        });
    }

    public static List<SyncOperationImpl> getPendingOperations(){
        return getPendingOperations(-1);
    }

    /**
     * -1 means no lower bound; any other value keeps only PENDING rows whose clientSEQ is strictly
     * greater, so 5 returns 6 and up, and a null clientSEQ never passes the SQL comparison.
     */
    public static List<SyncOperationImpl> getPendingOperations(int lastSuccessfulClientSEQ){
        //get the pending operation list
        QueryBuilder<SyncOperationImpl> qb = LayerImpl.getInstance().getDaoSession().getSyncOperationDao().queryBuilder();
        qb.where(SyncOperationDao.Properties.OperationStatusInt.eq(Status.PENDING.getValue()));
        if(lastSuccessfulClientSEQ != -1){// get the list of operations pending from a given SEQ
            qb.where(SyncOperationDao.Properties.ClientSEQ.gt(lastSuccessfulClientSEQ));
        }
        return qb.build().list();
    }

    /**
     * Create a new "new message" request into database
     * @param messageImpl the layer message to be sent to server
     */
    public static void newMessagePendingSyncOperation(final MessageImpl messageImpl) {
        // Only type, message UUID and PENDING status are set; clientSEQ and serverSEQ stay null.
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            public void run() {
                SyncOperationImpl operation = new SyncOperationImpl();
                operation.setType(Type.NEW_MESSAGE);
                operation.setMessageUUID(messageImpl.getUUID());
                operation.setStatus(Status.PENDING);
                operation.insertOrUpdate();
            }
        });
    }

    /**
     * Create a new "update recipient state" request into database
     * @param messageUUID the UUID message id
     * @param layerAddressId User ID
     * @param newState the new Recipient.State
     */
    public static void newRecipientStateUpdatePendingSyncOperation(String messageUUID, String layerAddressId, Recipient.State newState){
        // No existing row is checked, so each call adds a new PENDING row, and no sync is
        // scheduled here.
        SyncOperationImpl operation = new SyncOperationImpl();
        operation.setType(Type.UPDATE_RECIPIENT_STATE);
        operation.setStatus(Status.PENDING);
        //set information about the relation with a message and the recipient
        operation.setMessageUUID(messageUUID);
        operation.setRecipientLayerAddressID(layerAddressId);
        operation.setRecipientMessageStatusInt(newState.getValue());
        operation.insertOrUpdate();
    }

    /**
     * Create a new "update tags" request and schedule a sync
     * @param message the Layer message that should be updated on the server.
     */
    public static void newUpdateTagsPendingSyncOperation(final MessageImpl message){
        //Check if already exists a pending operation for the given message.
        QueryBuilder<SyncOperationImpl> qb = LayerImpl.getInstance().getDaoSession().getSyncOperationDao().queryBuilder();
        qb.where(SyncOperationDao.Properties.OperationStatusInt.eq(Status.PENDING.getValue()));
        qb.where(SyncOperationDao.Properties.TypeInt.eq(Type.UPDATE_TAGS.getValue()));
        qb.where(SyncOperationDao.Properties.MessageUUID.eq(message.getUUID()));
        List<SyncOperationImpl> res = qb.list();
        // At most one PENDING tag update exists per message: a repeat call returns before
        // inserting and before scheduling a sync.
        if(!res.isEmpty()) return;
        SyncOperationImpl operation = new SyncOperationImpl();
        operation.setType(Type.UPDATE_TAGS);
        operation.setStatus(Status.PENDING);
        operation.setMessageUUID(message.getUUID());
        operation.insertOrUpdate();
        // The row is saved before the SyncMessageThread is queued on LayerImpl's executor, so the
        // sync can find it.
        LayerImpl.getInstance().addSyncThreadToExecutor(new SyncMessageThread());
    }

    /**
     * Set all pending pulled operation to sent status
     *
     * @param pending List of operation with pending status
     */
    public static void markPendingOperationsAsSent(final List<SyncOperationImpl> pending){
        // All status changes commit in one transaction, and the objects in the list itself are
        // changed to SENT as well.
        LayerImpl.getInstance().getDaoSession().runInTx(new Runnable() {
            public void run() {
                for(SyncOperationImpl op : pending){
                    op.setStatus(Status.SENT);
                    op.insertOrUpdate();
                }
            }
        });
    }

    /**
     * Set Recipient state to "Sent status" from "pending status"
     *
     * @param pending List of operation with pending status
     */
    public static void markRecipientMessageStateAsSent(List<SyncOperationImpl> pending){
        // Only NEW_MESSAGE operations whose in-memory status is still PENDING qualify, so this
        // must be given the list before markPendingOperationsAsSent switches those objects to
        // SENT. Each recipient of every such message is set to SENT, saved, and announced with a
        // MessageRecipientStateEvent on the default EventBus.
        for(SyncOperationImpl syncOperation : pending) {
            if (syncOperation.getType().equals(SyncOperationImpl.Type.NEW_MESSAGE) &&
                    syncOperation.getStatus().equals(SyncOperationImpl.Status.PENDING)) {
                MessageImpl message = MessageImpl.getMessage(syncOperation.getMessageUUID());
                for (RecipientImpl r : message.getRecipientImplList()) {
                    r.setState(Recipient.State.SENT);
                    r.update();
                    EventBus.getDefault().post(new MessageRecipientStateEvent(message, r));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "SyncOperation< id=" + id + ", messageUUID= " + messageUUID + "; typeInt= " + typeInt + "; operationStatusInt= " + operationStatusInt + "; recipientLayerAddressID= " + recipientLayerAddressID + "; recipientMessageStatusInt= " + recipientMessageStatusInt + "; >";
    }

    public enum Type {
        NEW_MESSAGE(0), UPDATE_TAGS(1), UPDATE_RECIPIENT_STATE(2);

        private final int value;

        private Type(int value) {
            this.value = value;
        }

        /**
         * Maps a stored integer back to its constant; any value other than 0, 1 or 2 returns null,
         * and Status.findByValue works the same way.
         */
        public static Type findByValue(int value) {
            switch (value) {
                case 0:
                    return NEW_MESSAGE;
                case 1:
                    return UPDATE_TAGS;
                case 2:
                    return UPDATE_RECIPIENT_STATE;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * PENDING rows wait to be sent, SENT rows were marked by markPendingOperationsAsSent, and
     * RECEIVED rows record server sequence numbers.
     */
    public enum Status {
        PENDING(0), SENT(1), RECEIVED(2);

        private final int value;

        private Status(int value) {
            this.value = value;
        }

        public static Status findByValue(int value) {
            switch (value) {
                case 0:
                    return PENDING;
                case 1:
                    return SENT;
                case 2:
                    return RECEIVED;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }


}
