/*
 * Shows a single given POI as a marker; tapping it opens a dialog with the address, any info text
 * and a navigation button. size() is fixed at 1, so createItem is only asked for one item, builds
 * it fresh from the POI and ignores the index. populate() in the constructor calls createItem, so
 * it must run after _poi is set.
 */
package de.alratia.poilocatorlib.overlays;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.helpers.IntentHelper;
import de.alratia.poilocatorlib.helpers.ResourceHelper;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.POI;

public class SinglePOIOverlay extends POIOverlay {
	private POI _poi;
	private Context _context;

	public SinglePOIOverlay(Context context, POI poi) {
		super(boundCenterBottom(context.getResources().getDrawable(R.drawable.xml_pin)));
		_context = context;
		_poi = poi;
		// Calls createItem, which dereferences _poi; a null poi fails here.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		AddressLocation poiAddress = _poi.getAddressLocation();
		// The snippet carries only the address; onTap builds its own message with the info text,
		// so this snippet is not shown there.
		OverlayItem poiItem = new OverlayItem(poiAddress.toGeoPoint(), _poi.getName(), poiAddress.getAddress().toString());
		Drawable poiDrawable = _context.getResources().getDrawable(ResourceHelper.getPinImageIconResIDForPOI(_poi.getName()));
		poiDrawable.setBounds(0, 0, poiDrawable.getIntrinsicWidth(), poiDrawable.getIntrinsicHeight());
		poiItem.setMarker(boundCenterBottom(poiDrawable));
		return poiItem;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	protected boolean onTap(int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setIcon(ResourceHelper.getImageIconResIDForPOI(_poi.getName()));
		builder.setTitle(_poi.getName());
		// Same layout as the multi-POI snippet: the info goes in parentheses on a new line only
		// when it is non-empty.
		builder.setMessage(_poi.getAddressLocation().getAddress().toString() + (_poi.getInfo().length() > 0 ? "\n(" + _poi.getInfo() + ')' : ""));
		builder.setPositiveButton("Hierhin navigieren", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IntentHelper.startNavigationIntent(_context, _poi);
			}
		});
		builder.create().show();

		return true;
	}
}
