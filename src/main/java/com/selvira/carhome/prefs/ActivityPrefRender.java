/*
 * Applies preference values to an activity's view; currently it sets the background colour of the
 * activity's main layout from a Main preferences object.
 */
package com.selvira.carhome.prefs;

import android.app.Activity;
import android.view.View;

import com.selvira.carhome.R;
import com.selvira.carhome.prefs.preferences.Main;

public class ActivityPrefRender {
    private Activity mActivity;
    private View mMainLayout;

    public ActivityPrefRender(Activity mActivity) {
        this.mActivity = mActivity;
        // Looked up once, so the activity's content view must already be set when this is
        // constructed; otherwise render has no view to colour.
        mMainLayout = mActivity.findViewById(R.id.mainLayout);
    }

    public void render(Main main) {
        mMainLayout.setBackgroundColor(main.getBackgroundColor());
    }
}
