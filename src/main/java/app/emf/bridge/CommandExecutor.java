package app.emf.bridge;

import org.eclipse.emf.common.command.Command;

/**
 * Runs commands in the transaction that is already open.
 */
public final class CommandExecutor {
	private CommandExecutor() {
	}

	/** Executes the command when it can execute. */
	public static void execute(Command command) {
		if (command.canExecute()) {
			command.execute();
		}
	}
}
