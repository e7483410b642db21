/*
 * Shows a two-button menu for one launcher shortcut cell, identified by a screen id, a cell id and
 * a shortcut id. These come from the launching intent or, after recreation, from the saved
 * instance state. Edit opens the shortcut editor with a widget URI built from screen and cell.
 * Delete drops the shortcut from the model and blanks its stored preference. If any id is missing,
 * the activity closes at once.
 */
package com.selvira.carhome.prefs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.selvira.carhome.R;
import com.selvira.carhome.model.LauncherShortcutsModel;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.IntentUtils;

public class ShortcutEditMenuActivity extends FragmentActivity{
    private int mCurrentCellId;
    private LauncherShortcutsModel mModel;
    private int mScreenId;
    private long mShortcutId = -1;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcut_edit_menu);
		 Intent intent = getIntent();
		 // Reset to -1 so a null intent leaves both ids marked absent; mShortcutId already starts
		 // at -1.
		 mScreenId = -1;
		 mCurrentCellId = -1;
        if (intent != null){
        	 
        	 mScreenId = intent.getIntExtra("extra_screen_id", -1);
        	 mCurrentCellId = intent.getIntExtra("CarHomeWidgetCellId", -1);
        	 mShortcutId = intent.getLongExtra("shortcut_id", -1);
        }
        
        // Saved state is read after the intent, so values kept across a recreation override the
        // intent's.
        if (savedInstanceState != null){
        	mScreenId = savedInstanceState.getInt("screenId", -1);
       	    mCurrentCellId = savedInstanceState.getInt("currentCellId", -1);
            mShortcutId = savedInstanceState.getLong("shortcutId", -1);
        }
        
        // -1 marks a missing id; if any one of the three is missing, no buttons are wired and the
        // menu closes.
        if ((mScreenId != -1) && (mCurrentCellId != -1) && (mShortcutId != -1)){
        	
        	  mModel = new LauncherShortcutsModel(this, mScreenId);
        	  mModel.init();
    		  Button edit = (Button) findViewById(R.id.edit);
    		  edit.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
                  Intent intent = IntentUtils.createShortcutEditIntent(ShortcutEditMenuActivity.this, mCurrentCellId, mShortcutId);
			      // For example, screen 2 and cell 5 give "2 - 5", which is appended to the widget
			      // URI base.
			      String cellPath = mScreenId + " - " + mCurrentCellId; 
			      Uri widgetUri = Uri.withAppendedPath(Uri.parse("com.selvira.carhome://widget/id/"), cellPath);
			      intent.setData(widgetUri).putExtra("extra_screen_id", mScreenId);
    			  startActivity(intent);
    			  // Closes the menu so it does not stay beneath the editor in the back stack.
    			  finish();
    			}
    		});
        	  
    		  Button delete = (Button) findViewById(R.id.delete);
    		  delete.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			  mModel.dropShortcut(mCurrentCellId);	
    			  // The key puts the cell before the screen, for example "positionId-5-2", the
    			  // reverse of the URI path order; the value stored is a single space.
    			  PreferencesStorage.SaveShortcutPrefernce("positionId-" + mCurrentCellId + "-" + mScreenId, " ", getApplicationContext());
    			  finish();
    			}
    		 });
        	  
        } else {
        	finish();
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putInt("currentCellId", mCurrentCellId);
        outState.putInt("screenId", mScreenId);
        outState.putLong("shortcutId", mShortcutId);
    }
}
