package app.emf.bridge;

/**
 * A source that wraps another.
 */
public interface SourceWrapper {
	ResourceSetSource<?> unwrap();
}
