package app.input;

import com.badlogic.gdx.utils.Timer;

/**
 * Runs reusable actions once after a delay, on the render thread, through libGDX's Timer.
 * An action can be cancelled while it is pending, and scheduled again after it ran.
 */
public class ActionScheduler {
    private static ActionScheduler instance;

    /**
     * An action that is pending from schedule until it runs or is cancelled.
     */
    public abstract static class DelayedAction {
        // The timer task of the current scheduling; null when not pending.
        private Timer.Task timerTask;

        public abstract void run();

        /**
         * Stops a pending run; does nothing when the action is not pending.
         */
        public void cancel() {
            Timer.Task task = timerTask;
            timerTask = null;
            if (task != null)
                task.cancel();
        }

        public boolean isPending() {
            return timerTask != null;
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
    public void schedule(final DelayedAction action, float seconds) {
        action.cancel();
        Timer.Task task = new Timer.Task() {
            @Override
            public void run() {
                // The Timer posts this task to the render thread, so it may arrive after a
                // cancel or a new scheduling: only the current task runs the action.
                if (action.timerTask != this)
                    return;
                action.timerTask = null;
                action.run();
            }
        };
        action.timerTask = task;
        Timer.schedule(task, seconds);
    }
}
