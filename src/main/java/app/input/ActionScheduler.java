package app.input;

import com.badlogic.gdx.utils.Timer;

/**
 * Runs reusable actions once after a delay, on the render thread, through libGDX's Timer.
 * An action can be cancelled while it is pending, and scheduled again after it ran.
 */
public class ActionScheduler {
    /**
     * Created on first getInstance, under the class lock.
     */
    private static ActionScheduler instance;

    /**
     * An action that is pending from schedule until it runs or is cancelled.
     */
    public abstract static class DelayedAction extends Timer.Task {
        /**
         * True from schedule until the run starts or cancel is called.
         */
        public boolean isPending() {
            return isScheduled();
        }
    }

    private ActionScheduler() {
    }

    public static synchronized ActionScheduler getInstance() {
        if (instance == null)
            instance = new ActionScheduler();
        return instance;
    }

    /**
     * Runs the action once, the given number of seconds from now. A pending run of the same
     * action is cancelled first, so the action runs once at the new time.
     */
    public void schedule(DelayedAction action, float seconds) {
        // Timer takes a task only when it is not already scheduled; cancel on an idle action does
        // nothing.
        action.cancel();
        Timer.schedule(action, seconds);
    }
}
