/*
 * Converts the default display's rotation constant into degrees.
 */
package de.alratia.poilocatorlib.helpers;

import android.content.Context;
import android.view.WindowManager;

public class DeviceOrientationHelper
{
	/**
	 * The rotation of the screen from its natural orientation in degrees: 0, 90, 180 or 270.
	 */
	public static int getDisplayRotation(Context context)
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// getRotation returns Surface.ROTATION_0 to ROTATION_270, which are 0 to 3, so
		// ROTATION_270 gives 270.
		return windowManager.getDefaultDisplay().getRotation() * 90;
	}
}
