// Stand-in for the device's location service: Robolectric's LocationManager, which makes up any
// provider that a listener asks for; a device refuses providers it lacks, and so does this shadow.
package standins;

import android.location.LocationListener;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class DeviceLocationManagerShadow extends ShadowLocationManager {

	@Override
	@Implementation
	protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		if (!hasProvider(provider)) {
			throw new IllegalArgumentException("provider \"" + provider + "\" does not exist");
		}
		super.requestLocationUpdates(provider, minTime, minDistance, listener);
	}
}
