/*
 * The base for EventBus handlers; returning true from handle stops later handlers from receiving
 * the event.
 */
package app.event;

public abstract class EventHandler<T> {

	public abstract boolean handle(T event);
	
}
