package app.input;

import com.badlogic.gdx.utils.Timer;

/**
 * Runs tasks once after a delay in seconds, on the render thread, through libGDX's Timer.
 */
public class Scheduler {
    /**
     * Created on first getInstance, under the class lock.
     */
    private static Scheduler instance;

    /**
     * A piece of work to run once when its delay has passed.
     */
    public abstract static class Task extends Timer.Task {
    }

    /**
     * Base for named task classes; scheduled and run like any Task.
     */
    public abstract static class ScheduledTask extends Task {
    }

    private Scheduler() {
    }

    public static synchronized Scheduler getInstance() {
        if (instance == null)
            instance = new Scheduler();
        return instance;
    }

    /**
     * Runs the task once, the given number of seconds from now. The Timer pauses with the
     * application, so the delay counts running time only.
     */
    public void schedule(Task task, float seconds) {
        // Unlike ActionScheduler.schedule, a pending run is not cancelled first, so a task must
        // not be scheduled again while it is still pending.
        Timer.schedule(task, seconds);
    }
}
