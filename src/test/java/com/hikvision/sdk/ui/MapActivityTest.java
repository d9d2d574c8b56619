/*
 * Tests the map screen: the markers for the user's projects, with their titles, snippets and
 * colours by state, the two map-type buttons, and the info-window tap that opens the video detail.
 * inEngine reads the markers, the info-window adapter and the click listener out of the map by
 * walking its fields with reflection, and the test then acts as the map engine by calling that
 * adapter and listener itself.
 */
package com.hikvision.sdk.ui;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hikvision.sdk.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /** What the map engine holds of a type: the markers it would draw, the adapter and listener it would call. */
    private static <T> List<T> inEngine(Object map, Class<T> type) throws IllegalAccessException {
        List<T> found = new ArrayList<T>();
        // The seen set compares by identity, not equals, so cycles end and two equal but distinct
        // objects are both collected.
        walk(map, type, found, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), 0);
        return found;
    }

    /**
     * Depth-first search from o: a match is collected and not searched further; collection
     * elements and map values are searched one by one; any other object whose class name starts
     * with com.a has its fields searched, class by class up the hierarchy.
     */
    private static <T> void walk(Object o, Class<T> type, List<T> found, Set<Object> seen, int depth)
            throws IllegalAccessException {
        // The depth limit means an object more than six steps below the map is never found; arrays
        // are neither collections nor com.a classes, so their contents are never searched.
        if (o == null || depth > 6 || !seen.add(o)) {
            return;
        }
        if (type.isInstance(o)) {
            found.add(type.cast(o));
        } else if (o instanceof Collection || o instanceof Map) {
            // For a map only the values are searched; the keys are skipped.
            for (Object e : o instanceof Map ? ((Map<?, ?>) o).values() : (Collection<?>) o) {
                walk(e, type, found, seen, depth + 1);
            }
        } else if (o.getClass().getName().startsWith("com.a")) {
            // The loop stops at the first superclass whose name lacks the prefix, so fields
            // inherited from such classes are never read.
            for (Class<?> c = o.getClass(); c.getName().startsWith("com.a"); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Only instance fields of object type are followed; a primitive field cannot
                    // hold the searched type.
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        walk(f.get(o), type, found, seen, depth + 1);
                    }
                }
            }
        }
    }

    @Test
    public void markersSwitchAndInfoWindowOpensTheDetail() throws Exception {
        Service.start();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("usersId", "7"))
                .setup().get();
        MapView mapView = (MapView) activity.findViewById(R.id.map);
        final AMap map = mapView.getMap();
        // The markers appear only after the project list has been loaded, so the main looper is
        // pumped until all three exist.
        Service.waitFor(() -> inEngine(map, Marker.class).size() == 3);
        Map<String, Marker> markers = new HashMap<String, Marker>();
        for (Marker marker : inEngine(map, Marker.class)) {
            // A title joins ProjectId, SN and address with commas, so its first part keys each
            // marker by project, e.g. 101 for the first title asserted below.
            markers.put(marker.getTitle().split(",")[0], marker);
        }
        Marker online = markers.get("101");
        Marker offline = markers.get("102");
        assertEquals("101,YC2018001,192.0.2.21", online.getTitle());
        assertEquals(new LatLng(30.2462, 120.2101), online.getPosition());
        assertEquals("滨江花园二期\n设备编号：YC2018001\n设备状态：绑定在线\n经度：120.2101\n纬度：30.2462", online.getSnippet());
        // A project without an address carries the text null in that part of its title.
        assertEquals("102,YC2018002,null", offline.getTitle());
        // Colour follows the device state: blue for the project shown online in its snippet, red
        // for the other.
        assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE), online.getOptions().getIcon());
        assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED), offline.getOptions().getIcon());
        assertNotEquals(online.getOptions().getIcon(), offline.getOptions().getIcon());

        activity.findViewById(R.id.rsmap).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        activity.findViewById(R.id.basicmap).performClick();
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());

        // the engine's part: show the adapter's window in the map view, then deliver the tap on it
        View window = inEngine(map, AMap.InfoWindowAdapter.class).get(0).getInfoWindow(offline);
        mapView.addView(window);
        // The extras checked below match the three parts of the tapped marker's title, including
        // the text null for the address.
        inEngine(map, AMap.OnInfoWindowClickListener.class).get(0).onInfoWindowClick(offline);
        // Removes the intent it returns, so a later check would not see this start again.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListDetailVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getStringExtra("ProjectId"));
        assertEquals("YC2018002", started.getStringExtra("SN"));
        assertEquals("null", started.getStringExtra("ipadress"));
    }

    @Test
    public void mapTypeSwitchesWithNoProjects() throws Exception {
        Service.start();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("usersId", "9"))
                .setup().get();
        activity.findViewById(R.id.rsmap).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, ((MapView) activity.findViewById(R.id.map)).getMap().getMapType());
    }
}
