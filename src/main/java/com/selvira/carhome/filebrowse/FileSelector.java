package com.selvira.carhome.filebrowse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.selvira.carhome.R;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that walks the folders, starting at the current backup folder. A tap on a folder
 * opens it, ".." goes up, and the positive button hands the folder shown to the listener.
 * Files whose names end with one of the filter entries ("*" for all) are listed for reference.
 */
public class FileSelector {

	private static final String PARENT = "..";

	private final Activity mActivity;
	private final OnHandleFileListener mListener;
	private final String[] mFilter;
	private File mCurrent;

	public FileSelector(Activity activity, FileOperation operation,
			OnHandleFileListener listener, String[] filter) {
		mActivity = activity;
		mListener = listener;
		mFilter = filter;
		mCurrent = new File(PreferencesStorage.getDefaultBackupPath(activity));
		if (!mCurrent.isDirectory()) {
			mCurrent = Environment.getExternalStorageDirectory();
		}
	}

	public void show() {
		final List<File> entries = new ArrayList<File>();
		List<String> names = new ArrayList<String>();
		if (mCurrent.getParentFile() != null) {
			entries.add(mCurrent.getParentFile());
			names.add(PARENT);
		}
		File[] files = mCurrent.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					entries.add(f);
					names.add(f.getName() + "/");
				}
			}
			for (File f : files) {
				if (f.isFile() && matches(f.getName())) {
					entries.add(f);
					names.add(f.getName());
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mCurrent.getAbsolutePath());
		builder.setItems(names.toArray(new CharSequence[names.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A file keeps the folder it is in; a folder is opened.
						if (entries.get(which).isDirectory()) {
							mCurrent = entries.get(which);
						}
						show();
					}
				});
		// SAVE is the only operation: the folder shown is the one handed over.
		builder.setPositiveButton(R.string.fs_save_here, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.handleFile(mCurrent.getAbsolutePath());
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private boolean matches(String name) {
		for (String ending : mFilter) {
			if (ending.equals("*") || name.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}
}
