/*
 * Shows the POIs near the current location as map markers and offers navigation to a tapped one.
 * updateFromModel rebuilds two lists from DataModel with matching indexes: overlay items, and the
 * POIs they were made from. It then calls populate(), after which the ItemizedOverlay base reads
 * size() and createItem(). The constructor populates with empty lists, so the overlay has a
 * consistent item count before the first update. onTap uses the tapped index in both lists.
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
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.POI;

import java.util.ArrayList;

public class MultiPOIOverlay extends POIOverlay {
	/**
	 * Index i here and index i in _overlayPOIs describe the same POI; both lists must be cleared
	 * and filled together.
	 */
	private ArrayList<OverlayItem> _overlayItems;
	private ArrayList<POI> _overlayPOIs;
	private Context _context;

	public MultiPOIOverlay(Context context) {
		super(boundCenterBottom(context.getResources().getDrawable(R.drawable.xml_pin)));
		_context = context;
		_overlayItems = new ArrayList<OverlayItem>();
		_overlayPOIs = new ArrayList<POI>();
		populate();
	}

	public void updateFromModel()
	{
		_overlayItems.clear();
		_overlayPOIs.clear();

		ArrayList<POI> poiList = DataModel.getInstance().getCurrentPOIsNearLocation();
		for (POI poi : poiList) {
			AddressLocation poiAddress = poi.getAddressLocation();
			// The snippet is the address, plus the info on a new line in parentheses when it is
			// not empty, e.g. info "24h" gives "address\n(24h)".
			OverlayItem poiItem = new OverlayItem(poiAddress.toGeoPoint(), poi.getName(), poiAddress.getAddress().toString() + (poi.getInfo().length() > 0 ? "\n(" + poi.getInfo() + ')' : ""));
			Drawable poiDrawable = _context.getResources().getDrawable(ResourceHelper.getPinImageIconResIDForPOI(poi.getName()));
			// The drawable starts at its intrinsic size; boundCenterBottom then places it so the
			// pin's bottom centre marks the point.
			poiDrawable.setBounds(0, 0, poiDrawable.getIntrinsicWidth(), poiDrawable.getIntrinsicHeight());
			poiItem.setMarker(boundCenterBottom(poiDrawable));
			_overlayItems.add(poiItem);
			_overlayPOIs.add(poi);
		}
		// Must follow filling the lists; until populate() runs the base overlay keeps serving the
		// previous item set.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return _overlayItems.get(i);
	}

	@Override
	public int size()
	{
		return _overlayItems.size();
	}

	@Override
	protected boolean onTap(int tapIndex)
	{
		// tapIndex refers to the lists as they were at the last populate().
		final OverlayItem item = _overlayItems.get(tapIndex);
		// Taken now: a location update may rebuild the lists while the dialog is open.
		final POI poi = _overlayPOIs.get(tapIndex);
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		// The title is the POI name, so the dialog icon is looked up by name just like the marker.
		builder.setIcon(ResourceHelper.getImageIconResIDForPOI(item.getTitle()));
		builder.setTitle(item.getTitle());
		builder.setMessage(item.getSnippet());
		builder.setPositiveButton("Hierhin navigieren", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IntentHelper.startNavigationIntent(_context, poi);
			}
		});
		builder.create().show();
		return true;
	}

}
