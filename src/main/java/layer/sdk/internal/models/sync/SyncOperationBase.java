/*
 * Plain field holder for one sync operation row: its type and status as raw integers, client and
 * server sequence numbers, the message UUID and, for recipient-state updates, the recipient's
 * address ID and new state value. SyncOperationImpl extends it with typed accessors and database
 * queries, and updateNotNull merges the fields of one operation into another.
 */
package layer.sdk.internal.models.sync;

public abstract class SyncOperationBase{
    /**
     * Row key; it is null on operations created in memory that have not yet been saved.
     */
    protected Long id;
    /**
     * Raw values of SyncOperationImpl.Type and Status; both are Integer and stay null until set.
     */
    protected Integer typeInt;
    protected Integer operationStatusInt;
    protected Long clientSEQ;
    protected Long serverSEQ;
    protected String messageUUID;
    protected String recipientLayerAddressID;
    protected Integer recipientMessageStatusInt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTypeInt() {
        return typeInt;
    }

    public void setTypeInt(Integer typeInt) {
        this.typeInt = typeInt;
    }

    public Integer getOperationStatusInt() {
        return operationStatusInt;
    }

    public void setOperationStatusInt(Integer operationStatusInt) {
        this.operationStatusInt = operationStatusInt;
    }

    public Long getClientSEQ() {
        return clientSEQ;
    }

    public void setClientSEQ(Long clientSEQ) {
        this.clientSEQ = clientSEQ;
    }

    public Long getServerSEQ() {
        return serverSEQ;
    }

    public void setServerSEQ(Long serverSEQ) {
        this.serverSEQ = serverSEQ;
    }

    public String getMessageUUID() {
        return messageUUID;
    }

    public void setMessageUUID(String messageUUID) {
        this.messageUUID = messageUUID;
    }

    public String getRecipientLayerAddressID() {
        return recipientLayerAddressID;
    }

    public void setRecipientLayerAddressID(String recipientLayerAddressID) {
        this.recipientLayerAddressID = recipientLayerAddressID;
    }

    public Integer getRecipientMessageStatusInt() {
        return recipientMessageStatusInt;
    }

    public void setRecipientMessageStatusInt(Integer recipientMessageStatusInt) {
        this.recipientMessageStatusInt = recipientMessageStatusInt;
    }

    /**
     * Copies each non-null field of syncOperation over this one and leaves the rest unchanged, so
     * a partial operation can patch a stored one; for example a source holding only serverSEQ = 7
     * sets serverSEQ and keeps id, type and status. Passing this returns at once, while passing
     * null throws at the first field read.
     */
    public void updateNotNull(SyncOperationImpl syncOperation) {
        if (this == syncOperation) return;
        if (syncOperation.id != null) this.id = syncOperation.id;
        if (syncOperation.typeInt != null) this.typeInt = syncOperation.typeInt;
        if (syncOperation.operationStatusInt != null) this.operationStatusInt = syncOperation.operationStatusInt;
        if (syncOperation.clientSEQ != null) this.clientSEQ = syncOperation.clientSEQ;
        if (syncOperation.serverSEQ != null) this.serverSEQ = syncOperation.serverSEQ;
        if (syncOperation.messageUUID != null) this.messageUUID = syncOperation.messageUUID;
        if (syncOperation.recipientLayerAddressID != null) this.recipientLayerAddressID = syncOperation.recipientLayerAddressID;
        if (syncOperation.recipientMessageStatusInt != null) this.recipientMessageStatusInt = syncOperation.recipientMessageStatusInt;
    }
}
