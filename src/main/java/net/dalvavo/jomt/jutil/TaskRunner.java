package net.dalvavo.jomt.jutil;

/**
 * Runs the tasks that follow a commit. This library has no event thread of its own, so a task runs
 * at once, on the committing thread.
 */
public final class TaskRunner {
	private TaskRunner() {
	}

	public static void run(Runnable task) {
		task.run();
	}
}
