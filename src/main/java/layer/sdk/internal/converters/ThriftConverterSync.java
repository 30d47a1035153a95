/*
 * Turns queued local sync operations into Thrift SyncOperation objects for sending, and turns
 * operations from the server back into model records. Outbound, convertToThriftOperations calls
 * toThriftSyncOperation for each queued operation, which fills the single payload that matches the
 * operation's type and reloads the stored message by UUID where the payload needs one. Inbound,
 * fromThriftSyncOperation keeps only the type, the message id and the server sequence number.
 */
package layer.sdk.internal.converters;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.internal.Log;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.internal.models.sync.SyncOperationImpl;
import layer.sdk.internal.thrift.pdam.Message;
import layer.sdk.internal.thrift.pdam.MessagingAddress;
import layer.sdk.internal.thrift.pdam.NewMessageOp;
import layer.sdk.internal.thrift.pdam.RecipientState;
import layer.sdk.internal.thrift.pdam.SyncOperation;
import layer.sdk.internal.thrift.pdam.SyncOperationType;
import layer.sdk.internal.thrift.pdam.UpdateRecipientStateOp;
import layer.sdk.internal.thrift.pdam.UpdateTagsOp;
import layer.sdk.internal.utilities.LayerAddressUtil;

public class ThriftConverterSync {
    private static final String TAG = ThriftConverterSync.class.getSimpleName();

    /**
     * Operations that cannot be converted are logged and skipped, so the result can be shorter
     * than the input while keeping the input order of the rest.
     */
    public static List<SyncOperation> convertToThriftOperations(List<SyncOperationImpl> syncOperationImpls) {
        Log.d(TAG, "getPendingOperations: Ops=" + syncOperationImpls);
        List<SyncOperation> ops = new ArrayList<SyncOperation>(syncOperationImpls.size());
        for (SyncOperationImpl syncOperationImpl : syncOperationImpls) {
            SyncOperation syncOperation = ThriftConverterSync.toThriftSyncOperation(syncOperationImpl);
            if (null == syncOperation) {
                Log.e(TAG, "getPendingOperations: toThriftSyncOperation returned null for " + syncOperationImpl);
                continue;
            }
            ops.add(syncOperation);
        }
        return ops;
    }

    public static SyncOperation toThriftSyncOperation(SyncOperationImpl syncOperation) {
        // The header's type comes from the stored integer through findByValue, while the switch
        // below branches on getType(); the message UUID goes into the header for every type.
        SyncOperation op = new SyncOperation(SyncOperationType.findByValue(syncOperation.getTypeInt().intValue()),
                syncOperation.getMessageUUID());
        switch (syncOperation.getType()) {
            case NEW_MESSAGE:
                // The message is reloaded from storage by UUID; if none is found, null is returned
                // and the caller drops this operation.
                MessageImpl message = MessageImpl.getMessage(syncOperation.getMessageUUID());
                if (null == message) {
                    Log.e(TAG, "toThriftSyncOperation: not message for operation " + syncOperation);
                    return null;
                }
                Message msg = ThriftConverterMessages.toThriftMessage(message);
                if (null == msg) {
                    return null;
                }
                NewMessageOp newMessageOp = new NewMessageOp();
                newMessageOp.setMessage(msg);
                op.setNew_message_op(newMessageOp);
                break;
            case UPDATE_RECIPIENT_STATE:
                UpdateRecipientStateOp update = new UpdateRecipientStateOp();
                // The recipient address is parsed back out of the stored layer address id and
                // holds only account id and app id.
                update.setState(RecipientState.findByValue(syncOperation.getRecipientMessageStatusInt()));
                MessagingAddress messagingAddress = new MessagingAddress();
                messagingAddress.setAccount_id(LayerAddressUtil.getUserUUIDLayerAddressId(syncOperation.getRecipientLayerAddressID()));
                messagingAddress.setApp_id(LayerAddressUtil.getAppIdLayerAddressId(syncOperation.getRecipientLayerAddressID()));
                update.setRecipient(messagingAddress);
                op.setUpdate_recipient_state_op(update);
                break;
            case UPDATE_TAGS:
                message = MessageImpl.getMessage(syncOperation.getMessageUUID());
                if (null == message) {
                    Log.e(TAG, "toThriftSyncOperation: not message for operation " + syncOperation);
                    return null;
                }
                // The stored tags, not the list cached on the session's object: the server's copy of
                // a sent message replaces that object with one whose cached list is empty.
                message.resetTagImplList();
                List<String> stringTags = new ArrayList<String>();
                for (TagImpl tag : message.getTagImplList()) {
                    stringTags.add(tag.getTag());
                }
                Log.v(TAG, "sending updated message tags " + stringTags);
                UpdateTagsOp updateTagsOp = new UpdateTagsOp(stringTags);
                op.setUpdate_tags_op(updateTagsOp);
                break;
            // Any other type gives null, which convertToThriftOperations logs and skips.
            default:
                Log.e(TAG, "toThriftSyncOperation: invalid operation type " + syncOperation.getTypeInt() + " for operation " + syncOperation);
                return null;
        }
        return op;
    }

    /**
     * Only header fields are copied and the payload of the server's operation is not read;
     * getType() must be non-null, or the getValue call throws.
     */
    public static SyncOperationImpl fromThriftSyncOperation(SyncOperation operation) {
        SyncOperationImpl op = new SyncOperationImpl();
        op.setTypeInt(operation.getType().getValue());
        op.setMessageUUID(operation.getMessage_id());
        op.setServerSEQ(operation.getSeq());
        return op;
    }
}
