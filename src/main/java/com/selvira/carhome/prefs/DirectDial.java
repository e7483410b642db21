/*
 * Builds a home-screen shortcut that calls one phone number of a picked contact.
 * addDirectDialShortcut reads the contact row from the picker result, collects its numbers with a
 * second query, and asks the user to choose when there are several. createLocalIntent wraps a
 * direct-call intent with a name and a round icon, and ShortcutAddActivity.completeAddShortcut
 * installs it. isDirectDialAvailable checks whether a dial-shortcut activity exists.
 */
package com.selvira.carhome.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.selvira.carhome.R;
import com.selvira.carhome.utils.RoundedImageView;
import com.selvira.carhome.utils.UtilitiesBitmap;
import com.selvira.carhome.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DirectDial {
    
	/**
	 * data must carry a Contacts row URI. Any exception is logged and swallowed, and in that case
	 * the activity is not finished.
	 */
	public static void addDirectDialShortcut(final Intent data, final ShortcutAddActivity activity) {
		final ArrayList<String> arrayPhone = new ArrayList<String>();

		try{
			Log.e("DirectDial:", "Add Shortcut");
			Cursor cursor = activity.managedQuery(data.getData(), null, null, null, null);			
	        // Moves to the first row; on an empty cursor the reads below throw and end in the
	        // catch.
	        cursor.moveToNext();
	        
            final String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));	        
	        final String name = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
	        String hasPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.HAS_PHONE_NUMBER));
	        final String image_uri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));	      
	        
	        // The initial value never reaches a shortcut, since the single-number branch runs only
	        // when the loop stored a number.
	        String phoneNumber = "test";
	        // The provider gives "1" or "0"; for example "1" becomes "true" and parses to true.
	        if (hasPhoneNumber.equalsIgnoreCase("1"))
	            hasPhoneNumber = "true";
	        else
	            hasPhoneNumber = "false";
	        if (Boolean.parseBoolean(hasPhoneNumber)) 
	        {
	        	//phones
	            Cursor phones = activity.getContentResolver().query
	            (CommonDataKinds.Phone.CONTENT_URI,null, CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactId}, null);
	            // Every phone row of the contact is collected, so the same number stored in two
	            // formats appears twice.
	            while (phones.moveToNext()) 
	            {
	                phoneNumber=phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
	                arrayPhone.add(phoneNumber);	                
	            }
	            phones.close();
	            
	        }
	        
	        // With several numbers the user picks one and the shortcut is added from the dialog.
	        // With exactly one, phoneNumber already holds it from the loop; with none, no shortcut
	        // is added.
	        if(arrayPhone.size() > 1)
			{				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getResources().getString(R.string.select_contact_add));
				// The dialog index which maps straight back into arrayPhone.
				final CharSequence[] items = arrayPhone.toArray(new CharSequence[arrayPhone.size()]);	
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				        
				        final Intent shortcut = createLocalIntent(name,convertDrawable(image_uri, activity), arrayPhone.get(which), activity);
				        ShortcutAddActivity.completeAddShortcut(shortcut, false, activity);
				        // The activity finishes only after a choice; closing the dialog without
				        // picking leaves it open.
				        activity.finish();
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();				
			}
			else
			{	
				if (!arrayPhone.isEmpty()) {
					// With exactly one entry, phoneNumber still holds it from the loop.
					final Intent shortcut = createLocalIntent(name,convertDrawable(image_uri, activity), phoneNumber, activity);
					ShortcutAddActivity.completeAddShortcut(shortcut, false, activity);
				}
		        activity.finish();
			}		
			
		}
		catch(Exception ex){
			Utils.logex(ex);
		}
	}
	
	private static Intent createLocalIntent(String title, Drawable icnDrawble, String phnNumber, Activity activity){
		final Intent shortcut = commonLaunchIntent(title,createShortcutIntent(phnNumber));
        // The icon is cut into a circle before it is attached as the shortcut's bitmap.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,scaleBitmap(icnDrawble, activity));
        return shortcut;
	}
	
	/**
	 * Outer intent in the install-shortcut format: the extras carry the intent to launch and the
	 * label to show.
	 */
	private static Intent commonLaunchIntent(String title, Intent shortcutIntent){
        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        Log.v("intent",""+intent);
        return intent;
    }
	
	private static Intent createShortcutIntent(String phnNumber){
        // ACTION_CALL places the call without the dialer's confirmation, for example
        // "tel:+15551234", and needs call permission when launched.
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phnNumber));
        return intent;
    }
	
	private static Bitmap scaleBitmap(Drawable drawable, Context context)
	{
		// The drawable must be a BitmapDrawable or this cast throws.
		BitmapDrawable bd = (BitmapDrawable) drawable;				
		Bitmap bitmap = UtilitiesBitmap.createSystemIconBitmap(bd, context);				
		// The crop uses the bitmap width as its size.
		return RoundedImageView.getCroppedBitmap(bitmap, bitmap.getWidth());
	}
    
    /**
     * Falls back to the bundled contact icon when the contact has no photo URI or the photo cannot
     * be read.
     */
    private static Drawable convertDrawable(String imagUri, Activity activity)
	{
		Drawable contactDrawable = null;
		try {
			
			if(imagUri != null){
				// try-with-resources closes the photo stream once the drawable has been decoded.
				try (InputStream inputStream = activity.getContentResolver().openInputStream(Uri.parse(imagUri))) {
					contactDrawable = Drawable.createFromStream(inputStream, Uri.parse(imagUri).toString());
				}
			}
			else{
				contactDrawable = activity.getResources().getDrawable(R.drawable.contact_icon_circle);
			}
		} catch (IOException e) {
			contactDrawable = activity.getResources().getDrawable(R.drawable.contact_icon_circle);
		}
		return contactDrawable;
	}
	
	/**
	 * Returns true as soon as an activity that answers ACTION_CREATE_SHORTCUT has "DialShortcut"
	 * in its activity info text, and false if none does.
	 */
	public static boolean isDirectDialAvailable(Activity mActivity) 
    {
        boolean isAvailable = false;
        final Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        PackageManager packageManager = mActivity.getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(shortcutsIntent, 0);
        for (ResolveInfo resolveInfo : apps) {
            if (resolveInfo.activityInfo.toString().contains("DialShortcut")) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }
}
