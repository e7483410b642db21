/*
 * Robolectric tests that drive MainActivity through simulated GPS fixes, stored preferences, a
 * shadowed Geocoder and a fake media controller, then read back the speed, clock, location and
 * track text views. The app, prefs, main() and awaitUi members come from the inherited
 * MainScreenCase. Each test writes its preferences with commit() before calling main(), because
 * the tested behaviour is read when the activity is created. For the same reason, a setting change
 * is checked on a fresh activity rather than on the one already shown.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.selvira.carhome.remotecontrol.RemoteControlLollipop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** On the main screen: speed, clocks, location line, track line. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreenCase {
    /**
     * Feeds the activity one GPS fix. A null speed or bearing is left unset, so the Location
     * reports having neither.
     */
    private void fix(Float speed, Float bearing) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // GPSManager asks for one fix a second
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.37);
        location.setLongitude(4.89);
        location.setTime(System.currentTimeMillis());
        // The fix is stamped with the current wall-clock and elapsed-realtime values so it reads
        // as fresh rather than as an old position.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (speed != null) location.setSpeed(speed);
        if (bearing != null) location.setBearing(bearing);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the callbacks the fix posted to the main thread, so the text views are updated
        // before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a TextView's current text as a plain String, so asserts compare by equality rather
     * than against a CharSequence.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void speedOfAFixInKphOrMphAndBearingTurnsTheCompass() {
        MainActivity main = main();
        View compass = main.findViewById(R.id.imageView_compass_small);
        // 10 m/s is 36 km/h (10 × 3.6), which is the figure the view must show with the default
        // kilometre mode.
        fix(10f, null);
        assertEquals("36", text(main, R.id.textViewSpeed));
        assertEquals("km/h", text(main, R.id.textViewSpeedUnit));
        // A fix without a bearing must not start any compass animation. Only the later fix with a
        // 90° bearing does.
        assertNull(compass.getAnimation());
        fix(10f, 90f);
        assertTrue(compass.getAnimation() instanceof RotateAnimation);
        // A fix carrying no speed resets the display to "0" rather than keeping the last value.
        fix(null, null);
        assertEquals("0", text(main, R.id.textViewSpeed));

        // The unit is read when the activity starts, so a new activity is made after the switch.
        // 10 m/s is about 22.37 mph, which shows as "22".
        prefs.edit().putBoolean("KPH-mode-enabled", false).commit();
        MainActivity mph = main();
        fix(10f, null);
        assertEquals("22", text(mph, R.id.textViewSpeed));
        assertEquals("mph", text(mph, R.id.textViewSpeedUnit));
    }

    private static boolean shows(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void clockFormatsAndFlipSwapsClockAndSpeedometerAcrossRestart() {
        prefs.edit().putBoolean("ANALOG_MAIN", false).commit();
        // The time is formatted before and after the activity starts, so the check still passes if
        // the minute turns over in between.
        String before = new SimpleDateFormat("h:mm", Locale.getDefault()).format(new Date());
        MainActivity main = main();
        String after = new SimpleDateFormat("h:mm", Locale.getDefault()).format(new Date());
        assertTrue(shows(main, R.id.clock_digital) && !shows(main, R.id.textViewSpeed));
        String time = text(main, R.id.clock_digital);
        assertTrue(time, time.equals(before) || time.equals(after));
        assertTrue(text(main, R.id.am_pm).matches("AM|PM"));

        // After the flip, the looper is advanced two seconds of posted work so that the swap of
        // the views finishes before visibility is read.
        main.findViewById(R.id.flip_speedometer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(main, R.id.textViewSpeed) && !shows(main, R.id.clock_digital));
        // A new activity must show the speedometer too, so the flip choice is stored and not just
        // held by the old view.
        MainActivity restarted = main();
        assertTrue(shows(restarted, R.id.textViewSpeed) && !shows(restarted, R.id.clock_digital));
        // The long click must be consumed (it returns true) and must leave ANALOG_MAIN false.
        assertTrue(restarted.findViewById(R.id.textViewSpeed).performLongClick());
        assertFalse(prefs.getBoolean("ANALOG_MAIN", true));

        // clock_format set to true selects the 24-hour HH:mm pattern, and the AM/PM view is then
        // emptied.
        prefs.edit().putBoolean("clock_format", true).commit();
        before = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        MainActivity h24 = main();
        after = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        time = text(h24, R.id.clock_digital);
        assertTrue(time, time.equals(before) || time.equals(after));
        assertEquals("", text(h24, R.id.am_pm));

        // With clock_swapping off, only the analog clock is shown. A long click on it brings the
        // speedometer back on the next activity.
        prefs.edit().putBoolean("clock_swapping", false).commit();
        MainActivity analog = main();
        assertTrue(shows(analog, R.id.analogClockmain) && !shows(analog, R.id.clock_digital) && !shows(analog, R.id.textViewSpeed));
        analog.findViewById(R.id.analogClockmain).performLongClick();
        assertTrue(shows(main(), R.id.textViewSpeed));
    }

    /**
     * Robolectric shadow for Geocoder. It claims a geocoder is present and returns a single
     * address whose line starts with the queried coordinates, so the test can tell that the shown
     * place came from the last fix.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, latitude + "," + longitude + " Dam Square");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void locationLineShowsThePlaceOfTheLastFixWithInternetData() {
        // Without internet_data, the location line keeps the fixed current_location string even
        // after a fix arrives.
        MainActivity offline = main();
        fix(5f, null);
        assertEquals(app.getString(R.string.current_location), text(offline, R.id.textViewLocation));

        prefs.edit().putBoolean("internet_data", true).commit();
        MainActivity main = main();
        // With internet_data on, the line stays empty until a fix has been looked up.
        assertEquals("", text(main, R.id.textViewLocation));
        fix(5f, null);
        awaitUi(() -> !text(main, R.id.textViewLocation).isEmpty()); // looked up on the app's update thread
        assertEquals("52.37,4.89 Dam Square", text(main, R.id.textViewLocation));
    }

    @Test
    public void trackOfThePlayingMediaSessionReachesTheTicker() {
        // Lists the app's RemoteControlLollipop as an enabled notification listener, which lets it
        // read the active media sessions.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + RemoteControlLollipop.class.getName());
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Album")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist").build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);

        MainActivity main = main();
        // Title, album and artist are joined with " - ". When the album is left out, as in the
        // next metadata, it is skipped without an empty part.
        assertEquals("Song - Album - Artist", text(main, R.id.trackinfo_small));
        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Next song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Next song - Band", text(main, R.id.trackinfo_small));
        shadowOf(controller).executeOnMetadataChanged(null); // nothing to show: the ticker keeps the last track
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Next song - Band", text(main, R.id.trackinfo_small));
    }
}
