/*
 * Drives the Layer SDK end to end inside a Robolectric test, doing the work an Android host app
 * would. It grants permissions, initialises the SDK against a server address, registers client,
 * message and contact listeners, and starts LayerService by hand. It then runs a fixed sequence:
 * create the user or, if that fails, log in; add the target contact; wait for that contact to gain
 * a layer address; send one message. Each step is fired through an SDK callback and awaited by
 * polling the volatile result field while the main looper is idled. Every listener only prints, so
 * the output is a log of what the SDK reported.
 */
package layer.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import layer.sdk.ContactManager;
import layer.sdk.Layer;
import layer.sdk.MessageManager;
import layer.sdk.SessionManager;
import layer.sdk.UserManager;
import layer.sdk.contacts.Contact;
import layer.sdk.contacts.Email;
import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.services.LayerService;
import layer.sdk.messages.BodyPart;
import layer.sdk.messages.Message;
import layer.sdk.messages.Recipient;
import layer.sdk.messages.Tag;
import layer.sdk.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Does the host's part, as an app and Android would, and uses the SDK as one user: creates it (or
 * logs in when the name is taken), adds the contact it writes to, sends it a message and prints what
 * comes back. Arguments (system properties, see the README): example.user, example.email, example.to,
 * example.password, example.server (host:port; none starts a stand-in in-process), example.wait (s).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Passed to Layer.init as the application key.
     */
    private static final String APP_KEY = "example-app-key";

    /**
     * Set by done() from SDK callbacks and polled by await(). Each step resets it to null first,
     * so a non-null value belongs to the step being awaited. It is volatile so a write from
     * whichever thread runs a callback is seen by the polling loop.
     */
    private volatile String result;

    @Test
    public void run() throws Exception {
        String user = System.getProperty("example.user"), email = System.getProperty("example.email");
        String to = System.getProperty("example.to"), password = System.getProperty("example.password", "secret");
        String server = System.getProperty("example.server", "");
        // Without a sender name and a recipient there is nothing to do, so usage is printed and
        // the test returns without failing.
        if (user == null || user.isEmpty() || to == null || to.isEmpty()) {
            print("usage: -Dexample.user=NAME -Dexample.email=EMAIL -Dexample.to=EMAIL");
            return;
        }
        // An empty example.server means no external server. A StandInServer is then started
        // in-process, built with port 0, and the port it reports becomes the address the SDK is
        // pointed at.
        if (server.isEmpty()) {
            StandInServer standIn = new StandInServer(0);
            standIn.start();
            server = "localhost:" + standIn.getPort();
            print("stand-in server listening on " + server);
        }

        Application app = RuntimeEnvironment.getApplication();
        // Grants the permissions through the shadow application before Layer.init, as an app's
        // manifest would provide them on a device.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        Layer.init(app, APP_KEY);
        // Splits the address at the last colon: localhost:5000 gives host localhost and port 5000.
        int colon = server.lastIndexOf(':');
        LayerImpl.getInstance().getConfiguration().setServerAddress(server.substring(0, colon));
        LayerImpl.getInstance().getConfiguration().setServerPort(Integer.parseInt(server.substring(colon + 1)));
        // Registered before LayerService is started below, so events from its start are printed
        // too.
        Layer.addClientListener(states -> print("state " + states));
        MessageManager.addMessageListener(new Messages());
        ContactManager.addContactListener(new ContactManager.ContactListener() {
            public void onContactsSynced(List<Contact> contacts) {
                print("contacts synced: " + contacts.size());
            }

            public void onContactsDeleted(List<String> deletedUUIDs) {
                print("contacts deleted: " + deletedUUIDs);
            }

            public void onError(int errorCode, String errorMessage) {
                print("contact error " + errorCode + ": " + errorMessage);
            }
        });
        // Builds the service through Robolectric and takes it through onCreate and onStartCommand
        // (flags 0, start id 1), as the system would for a running app.
        Robolectric.buildService(LayerService.class).create().startCommand(0, 1);

        // Success or failure reaches result through done(). The error text starts with create:
        // error, and the check after the wait keys on that prefix.
        UserManager.create(user, password, user, "Example", email, null, new UserManager.UserCreateCallback() {
            public void onCreated(User u) {
                done("created user " + u.getUsername());
            }

            public void onError(int errorCode, String errorMessage) {
                done("create: error " + errorCode + ": " + errorMessage);
            }
        });
        await(() -> result != null);
        // A failed create, as when the name is taken, falls back to logging in with the same name
        // and password. A failed login ends the run.
        if (result.startsWith("create: error")) {
            result = null;
            SessionManager.login(user, password, new SessionManager.SessionLogInCallback() {
                public void onLoggedIn(User u) {
                    done("logged in as " + u.getUsername());
                }

                public void onError(int error, String message) {
                    done("login: error " + error + ": " + message);
                }
            });
            await(() -> result != null);
            if (result.startsWith("login: error")) {
                return;
            }
        }

        // Cleared so the wait below sees only the add-contact callback.
        result = null;
        ContactManager.addContact(ContactManager.newContact(to, "Contact", to, null), new ContactManager.ContactAddCallback() {
            public void onContactsAdded() {
                done("contact added: " + to);
            }

            public void onError(int errorCode, String errorMessage) {
                done("add contact: error " + errorCode + ": " + errorMessage);
            }
        });
        // Waits for the callback, but goes on whether it succeeded, failed or timed out. The next
        // wait is what decides whether sending is possible.
        await(() -> result != null);
        // A one-element array lets the lambda hand out the contact it found, since a lambda can
        // only read effectively final locals.
        Contact[] contact = new Contact[1];
        // Polls the stored contacts until the one for this email has a layer address. If none has
        // one before example.wait ends, nothing is sent.
        if (!await(() -> (contact[0] = addressed(to)) != null)) {
            print("no layer address for " + to + " (no such user yet)");
        } else {
            // getLayerAddresses() is non-empty here, because addressed() only returns contacts
            // that have one.
            print("sending to " + to + " at " + contact[0].getLayerAddresses().get(0).getUserUUID());
            MessageManager.sendMessageToContact("Hello from " + user, "Hi", contact[0]);
        }
        // The condition never holds, so this always idles for the whole example.wait period. That
        // lets replies, state changes and tag changes arrive and print before the run ends.
        await(() -> false);
        print("done");
    }

    /** The stored contact with this email and a layer address, or null. */
    private static Contact addressed(String to) {
        // Linear scan of every stored contact and each of its emails. The email match ignores
        // case, and a matching contact without a layer address is passed over in favour of a later
        // one.
        for (Contact c : ContactManager.getAllContacts()) {
            for (Email e : c.getEmails()) {
                if (to.equalsIgnoreCase(e.getEmail()) && !c.getLayerAddresses().isEmpty()) {
                    return c;
                }
            }
        }
        return null;
    }

    private void done(String what) {
        print(what);
        // Printed before it is stored, so the line is out before await() can see the result and
        // move on.
        result = what;
    }

    /** Idles the main looper, where callbacks arrive, until the condition holds or example.wait ends. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Deadline in milliseconds: example.wait defaults to 5, giving 5000 ms. The condition is
        // checked before the deadline, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("example.wait", 5);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Runs the callbacks posted to the main looper, then sleeps 10 ms so the loop does not
            // spin while the SDK works.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    private static void print(String line) {
        System.out.println("example: " + line);
    }

    /**
     * Prints every message event, showing senders and recipients by user UUID.
     */
    private static class Messages implements MessageManager.MessageListener {
        public boolean onHeadersReceived(List<Message> messages) {
            for (Message m : messages) {
                print("message from " + m.getSender().getUserUUID() + ": " + m.getSubject());
            }
            return true;
        }

        public void onBodiesReceived(List<Message> messages) {
            for (Message m : messages) {
                String text = "";
                for (BodyPart part : m.getBody().getBodyParts()) {
                    // Concatenates the bytes of every part, in part order, decoded with the
                    // platform default charset. A message with no parts prints an empty body.
                    text += new String(part.getData());
                }
                print("message body from " + m.getSender().getUserUUID() + ": " + text);
            }
        }

        public void onStateChanged(Recipient.State oldState, Recipient recipient, Message message) {
            // Prints the state the recipient reports now.
            print("message " + message.getSubject() + " to " + recipient.getLayerAddress().getUserUUID()
                    + ": " + recipient.getState());
        }

        public void onMessageTagChanged(List<Tag> tags, Message message) {
            print("message " + message.getSubject() + " tags: " + tags.size());
        }

        public void onError(int error, String message) {
            print("message error " + error + ": " + message);
        }
    }
}
