package com.selvira.carhome.filebrowse;

/**
 * Receives the path chosen in a FileSelector.
 */
public interface OnHandleFileListener {
	void handleFile(String filePath);
}
