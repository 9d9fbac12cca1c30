/*
 * Routes event objects to handlers registered by event class, with a lazily created shared
 * instance. A handler's class is found from the type argument of its generic superclass. dispatch
 * looks up handlers by the event's exact runtime class. Handlers run in registration order until
 * one returns true.
 */
package app.event;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

public class EventBus {

	/**
	 * Maps an event class to its handlers in registration order; a class with no handlers has no
	 * entry.
	 */
	private HashMap<Class<?>, LinkedList<EventHandler>> handlers;

	public EventBus(){
		handlers = new HashMap<Class<?>, LinkedList<EventHandler>>();
	}

	private static EventBus instance;

	public static EventBus getInstance(){
		if (instance == null) instance = new EventBus();
		return instance;
	}

	/**
	 * The handler must directly extend EventHandler with a concrete class argument, as an
	 * anonymous new EventHandler<Foo>(){} does. Otherwise the casts here throw.
	 */
	@SuppressWarnings("unchecked")
	public void register(EventHandler<?> eventHandler){
		Type superClass = eventHandler.getClass().getGenericSuperclass();
		Class<?> classArgument = (Class<?>) ((ParameterizedType) superClass).getActualTypeArguments()[0];

		LinkedList<EventHandler> list = handlers.get(classArgument);
		if (list == null){
			list = new LinkedList<EventHandler>();
			handlers.put(classArgument, list);
		}

		list.add(eventHandler);
	}

	public void clear(){
		handlers.clear();
	}

	public void dispatch(Object event){
		// The lookup uses only the exact runtime class, so handlers registered for a superclass or
		// interface never see a subclass event.
		LinkedList<EventHandler> list = handlers.get(event.getClass());
		if (list == null) return;

		for (EventHandler h : list){
			boolean handled = h.handle(event);
			// A true result marks the event as consumed, and later handlers never see it.
			if (handled) break;
		}
	}

	/**
	 * Same as dispatch, except the handler list is chosen by eventClass and not by the event's own
	 * class, so an event can reach handlers of a related type.
	 */
	public void dispatchAs(Object event, Class<?> eventClass){
		LinkedList<EventHandler> list = handlers.get(eventClass);
		if (list == null) return;

		for (EventHandler h : list){
			boolean handled = h.handle(event);
			if (handled) break;
		}
	}
}
