/*
 * Guards the boundary between the public interfaces and the Impl classes. Callers pass a public
 * object or list here before casting it, and each method either returns normally or throws
 * IllegalArgumentException naming the runtime class of the rejected object. Nothing is stored: the
 * class has only static methods and a private constructor, so it is never instantiated.
 */
package layer.sdk.internal.utilities;

import java.util.List;

import layer.sdk.LayerAddress;
import layer.sdk.contacts.Contact;
import layer.sdk.internal.models.messages.BodyImpl;
import layer.sdk.internal.models.messages.BodyPartImpl;
import layer.sdk.internal.models.messages.ConversationImpl;
import layer.sdk.internal.models.messages.MessageImpl;
import layer.sdk.internal.models.messages.RecipientImpl;
import layer.sdk.internal.models.messages.TagImpl;
import layer.sdk.internal.models.person.ContactImpl;
import layer.sdk.internal.models.person.DeviceImpl;
import layer.sdk.internal.models.person.EmailImpl;
import layer.sdk.internal.models.person.LayerAddressImpl;
import layer.sdk.internal.models.person.PhoneImpl;
import layer.sdk.internal.models.person.PostalAddressImpl;
import layer.sdk.internal.models.person.UrlImpl;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.models.session.SessionImpl;

/**
 * Checks that objects handed in through the public interfaces were created by the SDK (the
 * managers' new... methods), so the casts to the Impl classes that follow each check hold.
 * Every check throws IllegalArgumentException on a foreign object; callers check the lists
 * themselves for null first.
 */
public final class BaseDerived {

    private BaseDerived() {
    }

    /**
     * Refuses anything that is not one of the SDK's model objects.
     */
    public static void check(Object o) {
        // A null o fails every instanceof test, so it is refused with a message ending in "null".
        // A new model Impl class must be added to this chain, or its objects are refused.
        if (!(o instanceof UserImpl || o instanceof ContactImpl || o instanceof EmailImpl
                || o instanceof PhoneImpl || o instanceof PostalAddressImpl || o instanceof UrlImpl
                || o instanceof DeviceImpl || o instanceof LayerAddressImpl
                || o instanceof MessageImpl || o instanceof BodyImpl || o instanceof BodyPartImpl
                || o instanceof RecipientImpl || o instanceof TagImpl
                || o instanceof ConversationImpl || o instanceof SessionImpl)) {
            throw new IllegalArgumentException("Object was not created by the SDK: " + describe(o));
        }
    }

    /**
     * Every element must be a ContactImpl. An empty list passes.
     */
    public static void check(List<Contact> contacts) {
        // Which overload runs depends on the static type. A List<Contact> comes here, while the
        // same list typed as Object goes to check(Object) and is refused, because no list is one
        // of the Impl classes. A null list throws NullPointerException from the loop.
        for (Contact c : contacts) {
            if (!(c instanceof ContactImpl))
                throw new IllegalArgumentException("Contact was not created by the SDK: " + describe(c));
        }
    }

    /**
     * Every element must be a LayerAddressImpl. An empty list passes. The name differs from
     * check because List&lt;LayerAddress&gt; and List&lt;Contact&gt; erase to the same type.
     */
    public static void checkLayerAddresses(List<LayerAddress> layerAddresses) {
        // Like check, the loop stops at the first element that is not a LayerAddressImpl,
        // including a null one, so later elements are not examined.
        for (LayerAddress a : layerAddresses) {
            if (!(a instanceof LayerAddressImpl))
                throw new IllegalArgumentException("LayerAddress was not created by the SDK: " + describe(a));
        }
    }

    private static String describe(Object o) {
        // Uses the class name rather than toString, so building the message calls no method of the
        // rejected object.
        return o == null ? "null" : o.getClass().getName();
    }
}
