/*
 * Countdown queue of named events. Callers schedule a name with a delay in seconds, and update
 * subtracts elapsed time. An expired event is reported to the listener given at construction and
 * then removed.
 */
package app.anim;

import com.badlogic.gdx.utils.Array;

/**
 * Schedules named events to fire after a delay
 */
public class EventQueue {

	private Array<ScheduledEvent> events;
	private EventListener listener;

	public EventQueue(EventListener listener) {
		this.listener = listener;
		
		events = new Array<ScheduledEvent>();
	}
	
	public interface EventListener {
		public void onEvent(String eventName);
	}
	
	public interface Callback {
		public void run();
	}
	
	/**
	 * name or callback may be null; update skips whichever is missing.
	 */
	private class ScheduledEvent {
		public String name;
		public float remaining;
		public Callback callback;
		
		public ScheduledEvent(String name, float remaining) {
			this(name, remaining, null);
		}
		public ScheduledEvent(String name, float remaining, Callback callback) {
			this.name=name;
			this.remaining=remaining;
			this.callback=callback;
		}
	}
	
	/**
	 * Events are decremented in insertion order. Once the first expired one fires, the method
	 * returns, so the events after it are not decremented in that call. Two events that expire in
	 * the same frame therefore fire on successive updates.
	 */
	public void update(float delta) {
		for (int i=0; i<events.size; i++) {
			ScheduledEvent event = events.get(i);
			event.remaining-=delta;
			if (event.remaining<=0) {
				// Countdown to 0, dispatch to the owner and remove this event
				if (event.name!=null) {
					listener.onEvent(event.name);
				}
				if (event.callback!=null) {
					event.callback.run();
				}
				events.removeIndex(i);
				
				// Only one event is dispatched per update
				return;
			}
		}
	}
	/**
	 * Events added here never carry a callback.
	 */
	public void schedule(String eventName, float time) {
		events.add(new ScheduledEvent(eventName, time));
	}
}
