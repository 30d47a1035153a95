/*
 * Synchronizes messages with the server on a worker thread. It sends locally queued sync
 * operations together with the last server operation seen, then applies the operations the server
 * returns to local storage inside one database transaction. Returned operations create messages,
 * change recipient states or set tags, and each kind posts an EventBus event; new messages go out
 * in one batch after the transaction. When the server answers SyncInvalid, the queued threads are
 * dropped and a resync thread is scheduled with the server's last ids. A resync sends nothing and
 * may schedule a normal sync after it. The Thrift client is opened lazily over a herald transport
 * and closed in the finally block.
 */
package layer.sdk.internal.helpers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import layer.sdk.UserManager;
import layer.sdk.herald.HeraldTransport;
import layer.sdk.herald.exceptions.HeraldException;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.Log;
import layer.sdk.internal.converters.ThriftConverterMessages;
import layer.sdk.internal.converters.ThriftConverterSync;
import layer.sdk.internal.events.MessageNewEvent;
import layer.sdk.internal.events.MessageRecipientStateEvent;
import layer.sdk.internal.events.MessageUpdateTagsEvent;
import layer.sdk.internal.models.dao.sync.SyncOperationDao;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.RecipientImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.internal.models.sync.SyncOperationImpl;
import layer.sdk.internal.services.LayerService;
import layer.sdk.internal.thrift.pdam.Interface;
import layer.sdk.internal.thrift.pdam.Message;
import layer.sdk.internal.thrift.pdam.NewMessageOp;
import layer.sdk.internal.thrift.pdam.PlatformException;
import layer.sdk.internal.thrift.pdam.SyncInvalid;
import layer.sdk.internal.thrift.pdam.SyncOperation;
import layer.sdk.internal.thrift.pdam.SyncReturn;
import layer.sdk.internal.thrift.pdam.UpdateRecipientStateOp;
import layer.sdk.internal.thrift.pdam.UpdateTagsOp;
import layer.sdk.internal.utilities.LayerAddressUtil;
import layer.sdk.messages.Recipient;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransportException;

public class SyncMessageThread extends Thread {

  private static final String TAG = SyncMessageThread.class.getSimpleName();

  /**
   * Set when local changes still need sending after this run; checked at the end of the
   * transaction to schedule another normal sync.
   */
  boolean startNewMessageSync = false;
  HeraldTransport transport;
  Interface.Client client;

  /**
   * Both stay -1 for a normal sync; the two-argument constructor sets them from a SyncInvalid so
   * that run takes the resync branch.
   */
  long mServerSEQ = -1;
  long mClientSEQ = -1;

  public SyncMessageThread() {
  }

  public SyncMessageThread(long serverSEQ, long clientSEQ) {
    mServerSEQ = serverSEQ;
    mClientSEQ = clientSEQ;
  }

  public void run() {
    Log.d(TAG, "run");

    long syncStart = System.currentTimeMillis();

    try {
      List<SyncOperationImpl> pending;
      final SyncReturn syncReturn;
      // Resync only when both sequence values were given; mServerSEQ is read nowhere else.
      if (mServerSEQ != -1 && mClientSEQ != -1) {
        // Resync after a SyncInvalid from the server. Nothing is sent, so nothing is marked sent:
        // the pending operations go with the normal sync started after this one.
        pending = new ArrayList<SyncOperationImpl>();
        // Pending operations are left queued, and this flag makes the transaction schedule a
        // normal sync that sends them.
        startNewMessageSync = !SyncOperationImpl.getPendingOperations().isEmpty();

        // No operations are sent; the client id from SyncInvalid is passed where a normal sync
        // passes its stored last server operation.
        syncReturn = getClient().synchronize(null, mClientSEQ);
        Log.d(TAG, "synchronize done, syncReturn= " + syncReturn);
        // The last-operation markers the server refused go, or every later sync is invalid too.
        LayerImpl.getInstance().getDaoSession().getSyncOperationDao().queryBuilder()
            .where(SyncOperationDao.Properties.OperationStatusInt.eq(SyncOperationImpl.Status.RECEIVED.getValue()))
            .buildDelete().executeDeleteWithoutDetachingEntities();
      } else {
        pending = SyncOperationImpl.getPendingOperations();
        // Saved by setServerLastSyncOperation in the previous completed run.
        long lastSyncOp = SyncOperationImpl.getServerLastSyncOperation();
        Log.v(TAG, "calling synchronize; pending= " + pending + "; lastSyncOp= "
                   + lastSyncOp);
        syncReturn = getClient().synchronize(ThriftConverterSync.convertToThriftOperations(pending),
            lastSyncOp);
        Log.d(TAG, "synchronize done, syncReturn= " + syncReturn);
      }

      final List<MessageImpl> allNewMessages = new ArrayList<MessageImpl>();

      // Everything below runs in one transaction, so the new last-operation id, the sent markers
      // and the applied server operations are committed together.
      LayerImpl.getInstance()
          .getDaoSession()
          .runInTx(new Runnable() {
            @Override
            public void run() {
              // The last-operation id the server returned is what the next normal sync sends as
              // lastSyncOp.
              SyncOperationImpl.setServerLastSyncOperation(
                  syncReturn.getLast_sync_op());

              //First set all the pending operations to the statuses they should
              // get on the server.
              SyncOperationImpl.markRecipientMessageStateAsSent(pending);
              // In a resync pending is empty, so neither marker call changes anything.
              SyncOperationImpl.markPendingOperationsAsSent(pending);

              List<SyncOperation> syncOperations = syncReturn.getOps();

              for (SyncOperation sync : syncOperations) {
                switch (sync.getType()) {
                  case NEW_MESSAGE: {
                    Log.d(TAG, "NEW_MESSAGE; messageUUID= " + sync.getMessage_id());
                    NewMessageOp newMessageOp = sync.getNew_message_op();

                    Message thriftMsg = newMessageOp.getMessage();

                    // An operation without a message is logged and skipped; the remaining
                    // operations are still applied.
                    if (thriftMsg == null) {
                      Log.e(TAG, "NEW_MESSAGE: no message present in new message operation");
                      break;
                    }

                    final MessageImpl message = ThriftConverterMessages.fromThriftMessage(
                        thriftMsg);

                    String userUUID = UserManager.getUser()
                        .getUUID();
                    String senderUUID = LayerAddressUtil.getUserUUIDLayerAddressId(
                        message.getSenderLayerAddressId());

                    // Only messages sent by another user get their delivery acknowledged; the
                    // current user's own messages are stored as received.
                    if (!userUUID.equals(senderUUID)) {
                      for (RecipientImpl r : message.getRecipientImplList()) {
                        if (LayerImpl.getInstance()
                            .getUserImpl()
                            .getLayerAddressId()
                            .equals(r.getLayerAddressId())) {

                          // Example: a message from another user that lists this user as SENT is
                          // set to DELIVERED locally, a pending state update is queued, and
                          // startNewMessageSync makes a follow-up sync send it.
                          if (r.getState()
                              .equals(Recipient.State.SENT)) {
                            Log.v(TAG, "updating message recipient status to DELIVERED");

                            r.setState(Recipient.State.DELIVERED);

                            // Queue the DELIVERED state so a follow-up sync reports it to the server.
                            SyncOperationImpl.newRecipientStateUpdatePendingSyncOperation(
                                message.getUUID(),
                                r.getLayerAddressId(),
                                Recipient.State.DELIVERED);
                            startNewMessageSync = true;
                          }
                        }
                      }
                    }

                    // Stored before threading is updated; the same instance is collected so the
                    // batch event refers to the stored messages.
                    message.insertOrUpdate();
                    message.updateThreadingForMessage();

                    Log.v(TAG, "NEW_MESSAGE: inserted new message");

                    // Add to the list, in order to fire a single
                    // event for all of them.
                    allNewMessages.add(message);

                    break;
                  }

                  case UPDATE_RECIPIENT_STATE:
                    Log.d(TAG, "UPDATE_RECIPIENT_STATE; messageUUID= " + sync.getMessage_id());
                    // State updates for messages not in local storage are logged and dropped.
                    MessageImpl message = MessageImpl.getMessage(sync.getMessage_id());
                    if (message == null) {
                      Log.e(TAG, "UPDATE_RECIPIENT_STATE; message not found in local storage");
                      break;
                    }

                    Log.v(TAG, "message= " + message);

                    UpdateRecipientStateOp update = sync.getUpdate_recipient_state_op();

                    for (RecipientImpl r : message.getRecipientImplList()) {
                      // Recipients are matched by comparing stored address ids with one generated
                      // from the update's recipient; every match gets the new state and is saved.
                      if (r.getLayerAddressId()
                          .equals(LayerAddressUtil.generateLayerAddressId(update.getRecipient()))) {
                        r.setStateInt(update.getState()
                            .getValue());
                        r.update();
                        Log.d(TAG, "updating message status to " + update.getState());

                        // Only READ and DELIVERED post a MessageRecipientStateEvent; other states
                        // are saved without an event.
                        if (Recipient.State.READ.getValue() == update.getState()
                            .getValue() || //READ
                            Recipient.State.DELIVERED.getValue() == update.getState()
                                .getValue()) //DELIVERED
                        {
                          EventBus.getDefault()
                              .post(new MessageRecipientStateEvent(
                                  message, r));
                        }
                      }
                    }
                    break;

                  case UPDATE_TAGS:
                    Log.d(TAG, "UPDATE_TAGS: messageUUID= " + sync.getMessage_id());
                    MessageImpl msg = MessageImpl.getMessage(sync.getMessage_id());
                    if (msg == null) {
                      Log.e(TAG, "updateMessageTags: message not found in local storage");
                      break;
                    }

                    UpdateTagsOp updateTagsOp = sync.getUpdate_tags_op();
                    Log.v(TAG, "updating message tags to " + updateTagsOp.getTags());
                    List<TagImpl> newTags = new ArrayList<TagImpl>();
                    // A new list is built with one TagImpl per tag string and handed to
                    // setTagsImplList; the event carries the same list.
                    for (String tag : updateTagsOp.getTags()) {
                      newTags.add(new TagImpl(tag, msg));
                    }

                    msg.setTagsImplList(newTags, false);
                    EventBus.getDefault()
                        .post(new MessageUpdateTagsEvent(msg, newTags));

                    break;

                  default:
                    Log.e(TAG, "Invalid sync operation type - " + sync.getType());
                    break;
                }
              }

              // Schedules a fresh normal sync on the executor; it reads pending operations again,
              // including DELIVERED updates queued above.
              if (startNewMessageSync) {
                Log.d(TAG, "starting new MessageSync for updating statuses");

                LayerImpl.getInstance()
                    .addSyncThreadToExecutor(new SyncMessageThread());
              }
            }
          });
      // Posted after the transaction returns, as one event for all inserted messages; no event is
      // posted when none arrived.
      if (!allNewMessages.isEmpty()) {
        EventBus.getDefault()
            .post(new MessageNewEvent(allNewMessages));
      }

    } catch (PlatformException e) {
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }

      // With transport cleared, the finally block's closeTransport skips it.
      transport = null;
    } catch (HeraldException e) {
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }

      transport = null;
    } catch (SyncInvalid e) {
      e.printStackTrace();
      Log.v(TAG, "SyncInvalid, will clear queue and start new message sync");

      // The resync takes the ids the server reports in SyncInvalid, and its run deletes the
      // RECEIVED markers.
      LayerImpl.getInstance()
          .clearSyncThreadQueue();

      LayerImpl.getInstance()
          .addSyncThreadToExecutor(
              new SyncMessageThread(e.getLast_server_id(), e.getLast_client_id()));

    } catch (TTransportException e) {
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }
    } catch (TException e) {
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }
    } finally {
      // The finally block logs the duration and closes the transport after success and after every
      // caught exception.
      Log.v(TAG, "Synchronization finished; time= " + (System.currentTimeMillis() - syncStart));
      closeTransport();
    }
  }

  /**
   * Connects herald if it is not connected, then blocks in waitUntilUnlocked before building a
   * binary-protocol client over a new HeraldTransport and opening it.
   */
  void openTransport() throws TTransportException {
    Log.v(TAG, "openTransport - before waitUntilUnlocked");

    if (!LayerService.isHeraldConnected()) {
      Log.v(TAG, "openTransport - herald is not connected");
      LayerService.connectHerald();
    }

    LayerImpl.getInstance()
        .getWaitLock()
        .waitUntilUnlocked();

    Log.v(TAG, "openTransport - after waitUntilUnlocked");

    transport = new HeraldTransport();
    TProtocol protocol = new TBinaryProtocol(transport);
    client = new Interface.Client(protocol);

    transport.open();
  }

  /**
   * Closes the current transport.
   */
  void closeTransport() {
    // Close failures are swallowed so nothing is thrown out of the finally block in run.
    try {
      if (transport != null) transport.close();
    } catch (Exception e) {
      if (LayerImpl.DEBUG_EXCEPTIONS) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Opens the transport on first use; later calls in the same run reuse the client.
   */
  Interface.Client getClient() throws TTransportException, HeraldException {
    if (client == null) openTransport();
    return client;
  }
}
