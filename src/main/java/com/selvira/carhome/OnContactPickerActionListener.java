package com.selvira.carhome;

import android.content.Intent;
import android.net.Uri;

/**
 * Callbacks from a contact picker to its hosting activity, covering pick, edit, create and
 * shortcut events.
 */
public interface OnContactPickerActionListener {

	/**
	 * Notifies the activity that a contact has been selected.
	 * 
	 * @param contactUri The selected contact Uri.
	 */
	void onPickContactAction(Uri contactUri);

	/**
	 * Notifies the activity that a contact has been selected to be edited.
	 * 
	 * @param contactUri The selected contact Uri.
	 */
	void onEditContactAction(Uri contactUri);

	/**
	 * Notifies the activity that a new contact must be created.
	 */
	void onCreateNewContactAction();

	/**
	 * Notifies the activity that a Shortcut Intent for a contact has been created and that
	 * the activity must prepare to supply this Intent.
	 */
	void onShortcutIntentCreated(Intent intent);

}
