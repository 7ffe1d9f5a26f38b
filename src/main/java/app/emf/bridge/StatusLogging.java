package app.emf.bridge;

import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;

/**
 * Writes statuses to a logger at the level of their severity.
 */
public final class StatusLogging {
	private StatusLogging() {
	}

	public static void log(Logger logger, IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			logger.error(status.getMessage(), status.getException());
			break;
		case IStatus.WARNING:
			logger.warn(status.getMessage(), status.getException());
			break;
		default:
			logger.info(status.getMessage(), status.getException());
			break;
		}
	}
}
