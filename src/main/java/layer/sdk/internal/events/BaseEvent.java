package layer.sdk.internal.events;

/**
 * Common base type for events.
 */
public class BaseEvent {

}
