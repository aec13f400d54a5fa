/*
 * Wraps a Context and a file name so that the app-private file can be deleted later. Deletion is
 * serialized per instance.
 */
package app.support;

import android.content.Context;

import java.util.HashMap;

public final class FileDeleter {

	public final static HashMap DELETERS;

	static {
		DELETERS = new HashMap();
	}

	// fields

	public final Context context;
	public final String fileName;

	// constructor

	public FileDeleter(final Context context, final String fileName) {

		this.context = context;
		this.fileName = fileName;
	}

	public synchronized void deleteFile() {

		this.context.deleteFile(this.fileName);
	}
}
