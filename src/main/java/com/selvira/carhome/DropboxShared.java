/*
 * Writes and reads text files in the backup folder named by PreferencesStorage, and reports
 * results through toasts. get() hands out one shared instance, created on first use. The nested
 * callback interface declares ready and progress events for implementers.
 */
package com.selvira.carhome;

import android.content.Context;
import android.widget.Toast;

import com.selvira.carhome.prefs.preferences.PreferencesStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class DropboxShared {
	private static DropboxShared _instance = null;

	private DropboxShared() {}
	
	public static DropboxShared get() {
		if (_instance == null) {
			_instance = new DropboxShared();
		}
		return _instance;
	}
	
	
	/**
	 * With an empty backup path no file is written, though the same done toast appears. An
	 * existing file is truncated and overwritten, and any error is printed with no toast.
	 */
	public void createAndWriteFileonSD(String fileName, String body , Context context) {
		try {
			if(PreferencesStorage.getDefaultBackupPath(context).isEmpty()){
				Toast.makeText(context, context.getResources().getString(R.string.backup_done), Toast.LENGTH_LONG).show();
			}
			else{
				File myFile = new File(PreferencesStorage.getDefaultBackupPath(context) + "/" + fileName);
				myFile.createNewFile();
				try (FileOutputStream fOut = new FileOutputStream(myFile);
						OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
					myOutWriter.append(body);
				}
				Toast.makeText(context, context.getResources().getString(R.string.backup_done), Toast.LENGTH_LONG).show();
				
			}

			} catch (Exception e) {
			e.printStackTrace();
			}
			}
	
	
	public String readFileOnSD(String filePath , Context context) {
		String aBuffer = "";

			try {
				File myFile = new File(PreferencesStorage.getDefaultBackupPath(context) + "/" + filePath);
				try (FileInputStream fIn = new FileInputStream(myFile);
						BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn))) {
					String aDataRow = "";
					// Each line gets "\n" appended, so the result ends with a newline even if the
					// file doesn't. A missing file shows a toast and returns an empty string, and
					// any other error also returns an empty string.
					while ((aDataRow = myReader.readLine()) != null) {
					aBuffer += aDataRow + "\n";
					}
				}
			} catch (FileNotFoundException e) {
				Toast.makeText(context, context.getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				aBuffer = "";
				e.printStackTrace();
			}

			return aBuffer;
	}
	
	
	
	public static interface IDropboxShared {
		void onFileSystemReady();
		void onProgress(boolean bInProgress);
	}
}
