package afzkl.devlopment.gps;

import android.location.Location;

public interface GPSCallback {
	
	//Receives location updates from the GPS manager
	void onGPSUpdate(Location location);

}
