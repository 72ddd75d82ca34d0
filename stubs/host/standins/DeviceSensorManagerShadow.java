// Stand-in for the device's sensor service: Robolectric's SensorManager, which accepts listeners
// even for sensors the device lacks; a device refuses them, and so does this shadow.
package standins;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

@Implements(SensorManager.class)
public class DeviceSensorManagerShadow extends ShadowSensorManager {

	@Override
	@Implementation
	protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
		return sensor != null && super.registerListener(listener, sensor, rate);
	}
}
