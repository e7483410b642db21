package com.selvira.carhome.filebrowse;

/**
 * What the file browser is opened for. SAVE picks the folder a file will be written to.
 */
public enum FileOperation {
	SAVE
}
