// Stand-in for a system service that Robolectric lacks: ShareActionProvider registers a
// PackageMonitor, which needs it. This shadow makes registering do nothing.
package standins;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class PackageMonitorShadow {

	@Implementation
	protected void register(Context context, UserHandle user, Handler handler) {
	}

	/**
	 * This never throws here, while the real one throws when not registered.
	 */
	@Implementation
	protected void unregister() {
	}
}
