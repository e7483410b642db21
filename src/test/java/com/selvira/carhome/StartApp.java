package com.selvira.carhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a person would: the launcher opens the set-up screen, first run goes
 * Next, then Start in settings, to the main screen; from there the dashboard, settings, look and feel (screen 1)
 * and the jumping clock open. A PNG of each screen is written to target/screens/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity setUp = Robolectric.buildActivity(SetUpScreenActivity.class, launcher).setup().get();
        shot(setUp, "1-setup");
        setUp.findViewById(R.id.next).performClick();

        Activity firstRunSettings = open(shadowOf(setUp).getNextStartedActivity());
        firstRunSettings.findViewById(R.id.startapp).performClick();

        MainActivity main = (MainActivity) open(shadowOf(firstRunSettings).getNextStartedActivity());
        shot(main, "2-main");

        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start dialogs' system screens (permissions, notification access, location settings)
        }
        main.findViewById(R.id.textViewSpeed).performClick();
        shot(open(shadowOf(main).getNextStartedActivity()), "3-dashboard");

        Intent settings = new Intent(main, SettingScreenActivity.class).putExtra("start_app_btn", "Hide");
        shot(open(settings), "4-settings");

        Intent lookAndFeel = new Intent(main, com.selvira.carhome.prefs.LookAndFeelActivity.class)
                .putExtra("extra_screen_id", 1);
        shot(open(lookAndFeel), "5-look-and-feel");

        main.findViewById(R.id.buttonJumpingClock).performClick();
        shot(open(shadowOf(main).getNextStartedActivity()), "6-jumping-clock");
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
