package layer.sdk;

import layer.sdk.internal.LayerImpl;
import layer.sdk.internal.helpers.UserChangePassword;
import layer.sdk.internal.helpers.UserCreate;
import layer.sdk.internal.helpers.UserDelete;
import layer.sdk.internal.helpers.UserInfo;
import layer.sdk.internal.helpers.UserUpdate;
import layer.sdk.internal.models.person.EmailImpl;
import layer.sdk.internal.models.person.PhoneImpl;
import layer.sdk.internal.models.person.PostalAddressImpl;
import layer.sdk.internal.models.person.UrlImpl;
import layer.sdk.internal.models.person.UserImpl;
import layer.sdk.internal.utilities.BaseDerived;
import layer.sdk.user.Email;
import layer.sdk.user.Phone;
import layer.sdk.user.PostalAddress;
import layer.sdk.user.Url;
import layer.sdk.user.User;

/**
 * Provides convenience methods to work with current layer user.
 */
public class UserManager {
	private static final String TAG = UserManager.class.getSimpleName();

	/** Called after an attempt to create application user.
	 * 
	 */
	public interface UserCreateCallback {
		/** Called when user has been created successfully.
		 * @param user new user
		 */
		public void onCreated(User user);
		
		/** Called when an error occurred.
		 * @param errorCode error code
		 * @param errorMessage error message
		 */
		public void onError(int errorCode, String errorMessage);
	}

	/** Called after an attempt to delete application user.
	 * 
	 */
	public interface UserDeleteCallback {
		/** Called when user has been deleted successfully
		 */
		public void onDeleted();

		/** Called when an error occurs
		 * @param errorCode error code
		 * @param errorMessage error message
		 */
		public void onError(int errorCode, String errorMessage);
	}

	/** Called after an attempt to fetch current application user info.
	 * 
	 */
	public interface UserInfoCallback {
		/** Called when successfully fetched info about current application user
		 * @param user current application user
		 */
		public void onInfoFetched(User user);

		/** Called when an error occurs
		 * @param errorCode error code
		 * @param errorMessage errorMessage
		 */
		public void onError(int errorCode, String errorMessage);
	}

	/** Called after an attempt to update application user.
	 * 
	 */
	public interface UserUpdateCallback {
		/** Called when user has been updated successfully
		 * @param user updated user
		 */
		public void onUpdated(User user);

		/** Called when an error occurs
		 * @param errorCode error code
		 * @param errorMessage error message
		 */
		public void onError(int errorCode, String errorMessage);
	}

	/** Called after an attempt to change application's user password.
	 * 
	 */
	public interface UserChangePasswordCallback {
		/** Called whenever user's password has been successfully changed.
		 */
		public void onPasswordChanged();

		/** Called when an error occurs.
		 * @param errorCode error code
		 * @param errorMessage error message
		 */
		public void onError(int errorCode, String errorMessage);
	}

	/** Creates new user.
	 *
	 * @param user the instance of User object containing all the user's info to be stored
	 * @param callback the callback that will inform about the result
	 */
	public static void create(final User user, final UserCreateCallback callback) {
		// A null user is rejected here with an exception rather than reported through
		// callback.onError, so callers must handle both paths.
		if(user == null) {
			throw new IllegalArgumentException("Parameter user is null");
		}
		// Runs only for users passed in by the caller; the convenience overload below builds its
		// own UserImpl and skips this call.
		BaseDerived.check(user);
		new UserCreate(user, callback).execute();
	}

	/**
	 * Creates a new user with basic minimum fields.
	 *
	 * @param username unique username
	 * @param password user's password
	 * @param firstName user's first name
	 * @param lastName user's last name
	 * @param emailAddress user's email address
	 * @param phoneNumber user's phone number
	 * @param callback the callback that will inform about result
	 */
	public static void create(final String username, final String password, final String firstName, final String lastName, final String emailAddress, final String phoneNumber, final UserCreateCallback callback) {
		// Only these four fields are required and each null throws at once. Email and phone are
		// optional, and callback itself is never checked.
		if(username == null) {
			throw new IllegalArgumentException("Parameter username is null");
		}
		if(password == null) {
			throw new IllegalArgumentException("Parameter password is null");
		}
		if(firstName == null) {
			throw new IllegalArgumentException("Parameter firstName is null");
		}
		if(lastName == null) {
			throw new IllegalArgumentException("Parameter lastName is null");
		}
		
		UserImpl user = new UserImpl();
		user.setUsername(username);
		user.setPassword(password);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		// A supplied email or phone is stored as primary; being the only one added, it is the sole
		// primary entry.
		if(emailAddress != null) {
			user.addEmailImpl(new EmailImpl(emailAddress, true));
		}
		if(phoneNumber != null) {
			user.addPhoneImpl(new PhoneImpl(phoneNumber, true));
		}
		// Unlike create(User, callback), no BaseDerived.check runs before this request.
		new UserCreate(user, callback).execute();
	}

	/** Deletes current application user.
	 *
	 * @param callback the callback to inform about result
	 */
	public static void delete(final UserDeleteCallback callback) {
		// No argument checks; the callback is passed on as given.
		new UserDelete(callback).execute();
	}

	/** Retrieves whole information about current application user.
	 *
	 * @param callback  the callback to inform about result
	 */
	public static void getInfo(final UserInfoCallback callback) {
		// No argument checks; the callback is passed on as given.
		new UserInfo(callback).execute();
	}

	/** Update information about current application user.
	 *
	 * @param user the instance of User object contained modified information
	 * @param callback the callback to inform about result
	 */
	public static void update(final User user, final UserUpdateCallback callback) {
		if(user == null) {
			throw new IllegalArgumentException("Parameter user is null");
		}
		// Same order as create: the null check first, then BaseDerived.check, then the request.
		BaseDerived.check(user);
		new UserUpdate(user, callback).execute();
	}

	/** Updates current user's password.
	 *
	 * @param oldPassword user's old password that will be replaced
	 * @param newPassword user's new password that will replace the old one
	 * @param callback the callback to inform about result
	 */
	public static void changePassword(final String oldPassword, final String newPassword, final UserChangePasswordCallback callback) {
		// Both passwords must be non-null. They are not compared, so equal values are passed on
		// unchanged.
		if(oldPassword == null) {
			throw new IllegalArgumentException("Parameter oldPassword is null");
		}
		if(newPassword == null) {
			throw new IllegalArgumentException("Parameter newPassword is null");
		}
		new UserChangePassword(oldPassword, newPassword, callback).execute();
	}

	/** Retrieves whether current user is authenticated within this moment.
	 *
	 * @return true, if current user is authenticated; false - otherwise
	 */
	public static boolean isUserAuthenticated() {
		// Reads the shared LayerImpl instance, so the answer reflects its state at the moment of
		// the call.
		return LayerImpl.getInstance().isUserAuthenticated();
	}

	/** Retrieves current logged-in user.
	 *
	 * @return current logged-in user
	 */
	public static User getUser() {
		return LayerImpl.getInstance().getUser();
	}

	/** Creates new user's instance.
	 *
	 * @return instance of User
	 */
	public final static User newUser() {
		// Returns an empty user with no fields set; nothing is validated until it is passed to
		// create or update.
		return new UserImpl();
	}

	/**
	 * Creates new user's instance.
	 *
	 * @param username unique username
	 * @param password user's password
	 * @param firstName user's first name
	 * @param lastName user's last name
	 * @param emailAddress user's email address
	 * @param phoneNumber user's phone number
	 *
	 * @return instance of User
	 */
	public final static User newUser(final String username, final String password, final String firstName, final String lastName, final String emailAddress, final String phoneNumber) {
		// These checks and the field setup mirror create(username, ...), so a change to one should
		// be made to both.
		if(username == null) {
			throw new IllegalArgumentException("Parameter username is null");
		}
		if(password == null) {
			throw new IllegalArgumentException("Parameter password is null");
		}
		if(firstName == null) {
			throw new IllegalArgumentException("Parameter firstName is null");
		}
		if(lastName == null) {
			throw new IllegalArgumentException("Parameter lastName is null");
		}

		UserImpl user = new UserImpl();
		user.setUsername(username);
		user.setPassword(password);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		if(emailAddress != null) {
			user.addEmailImpl(new EmailImpl(emailAddress, true));
		}
		if(phoneNumber != null) {
			user.addPhoneImpl(new PhoneImpl(phoneNumber, true));
		}
		// The user is only built here, not stored. Passing it to create(User, callback) stores it
		// and also runs BaseDerived.check.
		return user;
	}

	/** Create new email's instance.
	 *
	 * @return instance of Email
	 */
	public final static Email newEmail() {
		return new EmailImpl();
	}

	/**
	 * Create new email's instance.
	 *
	 * @param emailAddress user's email address
	 * @param primary flag that indicates whether the email is primary
	 *
	 * @return instance of Email
	 */
	public final static Email newEmail(final String emailAddress, final boolean primary) {
		if(emailAddress == null) {
			throw new IllegalArgumentException("Parameter emailAddress is null");
		}

		// The primary flag is passed through as is, and other emails marked primary are not
		// cleared.
		return new EmailImpl(emailAddress, primary);
	}

	/** Creates new phone's instance.
	 *
	 * @return instance of Phone
	 */
	public final static Phone newPhone() {
		return new PhoneImpl();
	}

	/**
	 * Creates new phone's instance.
	 *
	 * @param phoneNumber user's phone number
	 * @param primary flag that indicates whether the phone number is primary
	 *
	 * @return instance of Phone
	 */
	public final static Phone newPhone(final String phoneNumber, final boolean primary) {
		if(phoneNumber == null) {
			throw new IllegalArgumentException("Parameter phoneNumber is null");
		}

		// The primary flag is passed through as is, and other phones marked primary are not
		// cleared.
		return new PhoneImpl(phoneNumber, primary);
	}

	/** Creates new postal address instance.
	 *
	 * @return instance of PostalAddress
	 */
	public static PostalAddress newPostalAddress() {
		return new PostalAddressImpl();
	}

	/** Creates new postal address instance.
	 *
	 * @param address string representation of postal address
	 * @param current whether the postal address is current.
	 *
	 * @return instance of PostalAddress
	 */
	public static PostalAddress newPostalAddress(final String address, final Boolean current) {
		if(address == null) {
			throw new IllegalArgumentException("Parameter address is null");
		}

		// current is a boxed Boolean, so it may be null and is handed on unchanged.
		return new PostalAddressImpl(address, current);
	}

	/** Creates new url's instance.
	 *
	 * @return instance of Url
	 */
	public static Url newUrl() {
		return new UrlImpl();
	}

	/** Creates new url's instance.
	 *
	 * @param url string representation of URL of associated profile information
	 * @param description user-defined textual description
	 *
	 * @return instance of Url
	 */
	public static Url newUrl(final String url, final String description) {
		if(url == null) {
			throw new IllegalArgumentException("Parameter url is null");
		}

		// Only url is required; description may be null.
		return new UrlImpl(url, description);
	}
}
