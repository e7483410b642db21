/*
 * Shows the five home screens as swipeable skin previews, opening on the page given by the
 * "extra_screen_id" extra; that id also picks the screen whose colour and font size preferences
 * the menu dialogs save. Each menu dialog writes to PreferencesStorage and most then call
 * refreshSkinPreview, which reloads the Main preferences, makes the pager rebuild every page and
 * renders them through ActivityPrefRender. Shortcut dragging goes through one ShortcutDragListener
 * that calls back here: the edge targets flip pages, the delete target clears a cell, and a drop
 * moves a shortcut. onPreviewStart and onPreviewCreated record which pages are ready, and a
 * loading view covers the selected page until it is.
 */
package com.selvira.carhome.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selvira.carhome.R;
import com.selvira.carhome.model.LauncherShortcutsModel;
import com.selvira.carhome.prefs.drag.ShortcutDragListener;
import com.selvira.carhome.prefs.preferences.Main;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.prefs.views.CarHomeColorPickerDialog;
import com.selvira.carhome.utils.Utils;

/**
 * Activity displaying and controlling the look and feel of the widget.
 *
 */
public class LookAndFeelActivity extends Activity implements ViewPager.OnPageChangeListener,
        ShortcutDragListener.DropCallback {


    /**
     * Null until onCreate has passed both intent checks.
     */
    public ShortcutDragListener getDragListener() {
        return mDragListener;
    }

    /**
     * The tag is one of the strings set in onBeforeDragStart. The page moves one step and stays
     * within 0..SCREENS_COUNT-1, so on page 0 the left edge returns false and nothing changes.
     * True is returned only when the page changed.
     */
    @Override
    public boolean onScreenEdge(String tag) {
        if (tag.equals("screen_edge_left")) {
            if (mCurrentPage - 1 >= 0) {
                mGallery.setCurrentItem(mCurrentPage - 1);
                return true;
            }
        } else if (tag.equals("screen_edge_right")) {
            if (mCurrentPage + 1 < SCREENS_COUNT) {
                mGallery.setCurrentItem(mCurrentPage + 1);
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onDelete(int srcScreenId, int srcCellId) {

        // The model is built for the source screen, and the stored "positionId-<cell>-<screen>"
        // entry is overwritten with a single space; for example, cell 2 on screen 1 writes key
        // "positionId-2-1".
        LauncherShortcutsModel model = new LauncherShortcutsModel(mContext, srcScreenId);
        model.dropShortcut(srcCellId);
        PreferencesStorage.SaveShortcutPrefernce("positionId-" + srcCellId + "-" + srcScreenId, " ", getApplicationContext());
        refreshSkinPreview();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onDrop(int srcScreenId, int srcCellId, int dstScreenId, int dstCellId) {
        // Dropping a shortcut on the same cell of the same screen does nothing and returns false.
        // Any other drop moves it through a model of the source screen, and the destination screen
        // is passed along.
        if (srcScreenId != dstScreenId || srcCellId != dstCellId) {

			LauncherShortcutsModel model = new LauncherShortcutsModel(mContext, srcScreenId);
			model.move(srcCellId, dstCellId, dstScreenId);
            refreshSkinPreview();

			return true;
		}
		return false;
	}

	@Override
	public void onDragFinish() {
		// Hides the three drop targets that onBeforeDragStart showed.
		View view = findViewById(R.id.drag_left_screen);
		view.setVisibility(View.GONE);

		view = findViewById(R.id.drag_right_screen);
		view.setVisibility(View.GONE);

		view = findViewById(R.id.drag_delete_shortcut);
		view.setVisibility(View.GONE);
	}

	/**
	 * Each target gets its tag before the shared listener and visibility are set; the edge tags
	 * are the exact strings onScreenEdge compares against.
	 */
	public void onBeforeDragStart() {
		View view = findViewById(R.id.drag_left_screen);
		view.setTag("screen_edge_left");
		view.setOnDragListener(mDragListener);
		view.setVisibility(View.VISIBLE);

		view = findViewById(R.id.drag_right_screen);
		view.setTag("screen_edge_right");
		view.setOnDragListener(mDragListener);
		view.setVisibility(View.VISIBLE);

		view = findViewById(R.id.drag_delete_shortcut);
		view.setTag("delete_shortcut");
		view.setOnDragListener(mDragListener);
		view.setVisibility(View.VISIBLE);
		// Only the delete target fades in; the edge targets appear at once.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_fade_in);
		view.startAnimation(animation);
	}

    private ShortcutDragListener mDragListener;
	/**
	 * Sets the adapter page count and the offscreen limit, and has to match the length of
	 * mPreviewInitialized.
	 */
	private static final int SCREENS_COUNT = 5;

    private ActivityPrefRender mPrefRender;
    private Main mPrefs;
    private Context mContext;
    private int mCurrentPage;
    private ViewPager mGallery;
    private ScreenPagerAdapter mAdapter;
    
    private View mLoaderView;
    /**
     * One flag per page, indexed by pager position, so its length must stay equal to
     * SCREENS_COUNT.
     */
    private boolean[] mPreviewInitialized = new boolean[] { false, false, false, false, false };
    /**
     * Taken once from the intent and kept for the whole activity, while mCurrentPage follows
     * swipes; colour and font size preference names are built from this value.
     */
    private int mCurrentScreenId;
    
    /**
     * This class sets isLoadMain to true in onCreate and does not reset it; isLookAndFeel is set
     * only in onCreate and cleared only in onDestroy.
     */
    public static boolean isLoadMain = false;
    public static boolean isLookAndFeel = false;
    
    /**
     * Default shared preferences, read only for the analytics switch in the menu handlers.
     */
    SharedPreferences prefs;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The static flags are set before any intent check, so they change even when the activity
    	// finishes at once.
    	WindowManager mWindowManager;
		Display mDisplay;
		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    mDisplay = mWindowManager.getDefaultDisplay();	    
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // Only the natural rotation sets isLookAndFeel; any other rotation leaves its previous
	    // value.
	    if(mDisplay.getRotation()==Surface.ROTATION_0){
	    LookAndFeelActivity.isLookAndFeel = true;
	    }
	    LookAndFeelActivity.isLoadMain = true;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        
        // finish() does not end this method, so all setup sits in else branches to keep it from
        // running.
        if (intent == null) {
            Utils.logw("No intent");
            finish();
        }
          else{
			// -1 is both the default for a missing extra and the rejected value.
			mCurrentScreenId = getIntent().getIntExtra("extra_screen_id", -1);
	        if (mCurrentScreenId == -1) {
	            Utils.loge("Invalid screen id");
	            finish();
	        } else {
	        setContentView(R.layout.skin_preview);
	        Utils.setStatusBarColor(this);
	        setTitle(R.string.pref_look_and_feel_title);
	        mContext = this;
	        mPrefs = PreferencesStorage.loadMain(mContext);
	        mPrefRender = new ActivityPrefRender(this);
	        // The pager opens on the page with the same index as the screen being edited.
	        mCurrentPage = mCurrentScreenId;
			// Must run before the adapter setup below, because it assigns mGallery.
			inflateActivity();

			mDragListener = new ShortcutDragListener(this, this);

	        mAdapter = new ScreenPagerAdapter(this, SCREENS_COUNT, getFragmentManager());
	        mGallery.setAdapter(mAdapter);
	        // An offscreen limit of SCREENS_COUNT - 1, which is 4, keeps all five pages alive, so
	        // the ready flags in mPreviewInitialized stay valid while swiping.
	        mGallery.setOffscreenPageLimit(SCREENS_COUNT - 1);
	        mGallery.setCurrentItem(mCurrentPage);
	        refreshSkinPreview();
        }
        }
       }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clears the flag that onCreate set in the natural rotation.
    	isLookAndFeel = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws so the previews show changes saved while the activity was paused.
        refreshSkinPreview();
        // Defaults to false, which shows the status bar. Each branch adds one flag and clears the
        // other, so a mode left from an earlier resume does not stay.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifiocation-hide", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.look_n_feeel, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Each dialog branch first logs an analytics event, unless "flurry_analytics_enable" is
        // set to false; it defaults to true.
        int itemId = item.getItemId();
        
        if (itemId == R.id.apply) {
        	
            // Only finishes, because every dialog has already saved its own change.
            finish();
            return true; 

		} else if (itemId == R.id.bg_color) {
			 
			if(prefs.getBoolean("flurry_analytics_enable", true)){
				FlurryAgent.logEvent(getResources().getString(R.string.bg_color_click));
				}
			// The picker starts from the background colour loaded at the last refresh. The chosen
			// colour is saved under a per-screen name built from "bg-color-%d" and
			// mCurrentScreenId.
			int color = mPrefs.getBackgroundColor();
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String prefName = PreferencesStorage.getName("bg-color-%d", mCurrentScreenId);
                    CarHomeColorPickerDialog colorPickerDialog = (CarHomeColorPickerDialog) dialog;
                    int value = colorPickerDialog.getColor();
                    PreferencesStorage.saveColor(mContext, prefName, value);
                    refreshSkinPreview();
                }
            };

            CarHomeColorPickerDialog colorPickerDialog = new CarHomeColorPickerDialog(mContext, color, listener);
            colorPickerDialog.setAlphaSliderVisible(true);
            colorPickerDialog.show();
            return true;
            
		} else if (itemId == R.id.skin) {
			
			if(prefs.getBoolean("flurry_analytics_enable", true)){
				FlurryAgent.logEvent(getResources().getString(R.string.skin_click));
				}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.skin).setItems(R.array.skin_titles, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // skin_titles and skin_values are parallel arrays, so the clicked index picks
                    // the value. Main is reloaded fresh, changed and saved whole before the
                    // refresh.
                    String values[] = mContext.getResources().getStringArray(R.array.skin_values);
                    Main prefs = PreferencesStorage.loadMain(mContext);
                    prefs.setSkin(values[which]);
                    PreferencesStorage.saveMain(mContext, prefs);
                    refreshSkinPreview();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
            
		} else if (itemId == R.id.icons_font_color) {
			
			if(prefs.getBoolean("flurry_analytics_enable", true)){
				FlurryAgent.logEvent(getResources().getString(R.string.font_color_click));
				}
			 // Same flow as the background colour, but it saves under the "font-color-%d" name.
			 int color = mPrefs.getFontColor();
	            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    String prefName = PreferencesStorage.getName("font-color-%d", mCurrentScreenId);
	                    CarHomeColorPickerDialog colorPickerDialog = (CarHomeColorPickerDialog) dialog;
	                    int value = colorPickerDialog.getColor();
	                    PreferencesStorage.saveColor(mContext, prefName, value);
	                    refreshSkinPreview();
	                }
	            };

	            CarHomeColorPickerDialog colorPickerDialog = new CarHomeColorPickerDialog(mContext, color, listener);
	            colorPickerDialog.setAlphaSliderVisible(true);
	            colorPickerDialog.show();
	            return true;
			
		} else if (itemId == R.id.icons_font_size) {
			
            if(prefs.getBoolean("flurry_analytics_enable", true)){
				FlurryAgent.logEvent(getResources().getString(R.string.font_size_click));
				}				
        	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	LayoutInflater inflater = getLayoutInflater();
        	View v = inflater.inflate(R.layout.seek_bar_dialog, null);
        	// The text field and the seek bar mirror each other: the seek bar listener copies
        	// progress into the text, and OK copies the text back into the seek bar.
        	final EditText mValueText = (EditText)v.findViewById(R.id.value);
        	int fontSize = mPrefs.getFontSize();
        	mValueText.setText(String.valueOf(fontSize));
        	TextView suffixTextView = (TextView)v.findViewById(R.id.suffix);
        	suffixTextView.setText("px");
        	final SeekBar fontSizeSeekBar = (SeekBar)v.findViewById(R.id.seekBar); 
            fontSizeSeekBar.setProgress(fontSize);
            // Returning false leaves the keyboard action to its default handling.
            mValueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

           	 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return false;
                }
       });
           builder.setView(v).setPositiveButton(R.string.shortcut_ok_button, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
            	
            	// The typed value goes through the seek bar, which clamps it to its range; the
            	// saved size is then the seek bar's progress. For example, "-5" is saved as 0, and
            	// non-numeric text keeps the current slider position.
            	try {
            		fontSizeSeekBar.setProgress(Integer.parseInt(mValueText.getText().toString()));
            	} catch (NumberFormatException e) {
            		// keep the seek bar value when the text is not a number
            	}
            	String prefName = PreferencesStorage.getName("font-size-%d", mCurrentScreenId); 
            	PreferencesStorage.saveFontSize(LookAndFeelActivity.this.getApplicationContext(), prefName, fontSizeSeekBar.getProgress());
            	refreshSkinPreview();
            	
              }
            })
            .setNegativeButton(R.string.cancel, null).setTitle(R.string.font_size);
           // Attached after the initial setProgress, which does not matter here because the text
           // was already set to the same value.
           fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            	public void onStopTrackingTouch(SeekBar seekBar) {
            	}          	
            	@Override
            	public void onStartTrackingTouch(SeekBar seekBar) {
            	}            	
            	@Override
            	public void onProgressChanged(SeekBar seekBar, int progress,
            			boolean fromUser) {
            		mValueText.setText(String.valueOf(progress));
            	}
           });                      
            builder.create();
            builder.show();
        } 
			
		// Also reached after the font size dialog is shown, because that branch has no return; no
		// later id matches, so the method ends by returning false.
		if (itemId == R.id.icons_scale) {
			
			if(prefs.getBoolean("flurry_analytics_enable", true)){
				FlurryAgent.logEvent(getResources().getString(R.string.scale_click));
				}
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final String[] titles = getResources().getStringArray(R.array.icon_scale_titles);
			final String[] values = getResources().getStringArray(R.array.icon_scale_values);
		    // Stays -1 when the stored scale matches none of the values, and -1 leaves no item
		    // checked.
		    int index = -1;
			for (int i = 0; i < values.length; i++) {
				if (mPrefs.getIconsScale().equals(values[i])) {
					index = i;
					break;
				}
			}
			builder.setTitle(R.string.pref_scale_icon);
			builder.setSingleChoiceItems(titles, index, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Unlike the other branches, this one changes mPrefs in place and saves the
					// whole Main object; the refresh then reloads it from storage.
					mPrefs.setIconsScaleString(values[item]);
					persistPrefs();
					dialog.dismiss();
					refreshSkinPreview();
					}
				});

			AlertDialog scaleAlert = builder.create();
			scaleAlert.show();
			return true; 
		   }
		    
		if(itemId == R.id.speed_font_color ){
			
			if(prefs.getBoolean("flurry_analytics_enable", true)){
				FlurryAgent.logEvent(getResources().getString(R.string.interface_color_click));
				}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.speed_font_color).setItems(R.array.speed_font_style, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
							String values[] = mContext.getResources().getStringArray(R.array.speed_font_style_values);
							// This choice is saved without calling refreshSkinPreview, so the
							// previews are not redrawn for it.
							PreferencesStorage.saveSpeedTextColorPrefrence(LookAndFeelActivity.this, values[which]);
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;

            }
        return false;
    	}
			         
    
    private void persistPrefs() {
        PreferencesStorage.saveMain(this, mPrefs);
    }
    
    /**
     * Inflate the activity layout and register callbacks.
     */
    private void inflateActivity() {
        mGallery = (ViewPager) findViewById(R.id.gallery);
        mGallery.setOnPageChangeListener(this);
        mLoaderView = findViewById(R.id.loading);
    }
    
	/*
     * Called when the creation of a preview of a screen begins; the preview
     * is marked as not ready.
     */
    public void onPreviewStart(int fragmentIndex) {
    	// Marks the page as not ready again, so selecting it shows the loader until
    	// onPreviewCreated runs.
    	mPreviewInitialized[fragmentIndex] = false;
    }
    
    /*
     * Called when a preview of a screen is complete. Here, we hide the
     * loader widget if the corresponding screen is the current one.
     */
    public void onPreviewCreated(int position) {
        // The loader is hidden only when the finished page is the one on screen; for any other
        // page, the flag alone lets onPageSelected skip showing it later.
        if (mCurrentPage == position) {
            mLoaderView.setVisibility(View.GONE);
        }
        mPreviewInitialized[position] = true;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        //empty
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //empty
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // A page whose preview has not finished shows the loading view.
        if(!mPreviewInitialized[position]) {
            mLoaderView.setVisibility(View.VISIBLE);
        }
    }
    
    private void refreshSkinPreview() {
        Utils.logd("Refresh Skin Requested");
        // Preferences are reloaded first, so both the rebuilt pages and the renderer see what was
        // just saved.
        mPrefs = PreferencesStorage.loadMain(mContext);
        mAdapter.notifyDataSetChanged();
        mPrefRender.render(mPrefs);
    }

    public static class ScreenPagerAdapter extends FragmentPagerAdapter {

        private final int mCount;
        private String[] mScreenTitles;

        public ScreenPagerAdapter(LookAndFeelActivity activity, int count, FragmentManager fm) {
            super(fm);
            mCount = count;
            mScreenTitles = activity.getResources().getStringArray(R.array.screen_titles);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-add every page instead of
            // keeping them as they are.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Gets a new preview fragment for the page index, which equals the screen id.
            return SkinPreviewFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	// screen_titles needs at least mCount entries, or this throws for the last pages.
        	return mScreenTitles[position];
        }
    }

    interface SkinRefreshListener {
        public void refresh();
    }
}
