package app.emf.bridge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Keeps a backup of the project file during a save, as an adapter of the resource set. prepare arms
 * it when the save options name a backup suffix; the project's save then has it copy the file it is
 * about to replace; commit keeps that copy and rollback deletes it.
 */
public class BackupAdapter extends AdapterImpl {
	private String suffix;
	private Path backup;

	public static BackupAdapter find(ResourceSet resourceSet) {
		return (BackupAdapter) EcoreUtil.getExistingAdapter(resourceSet, BackupAdapter.class);
	}

	@Override
	public boolean isAdapterForType(Object type) {
		return type == BackupAdapter.class;
	}

	public void prepare(Map<String, Object> options) {
		suffix = (String) options.get("BACKUP_SUFFIX");
		backup = null;
	}

	/** Copies the file, when it exists and a backup was asked for, before it is replaced. */
	public void backup(Path file) throws IOException {
		if (suffix != null && Files.exists(file)) {
			backup = Paths.get(file + suffix);
			Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public void commit(Map<String, Object> options) {
		suffix = null;
		backup = null;
	}

	public void rollback(Map<String, Object> options) throws IOException {
		if (backup != null) {
			Files.deleteIfExists(backup);
		}
		commit(options);
	}
}
