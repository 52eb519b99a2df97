/*
 * Exercises scheduling a message by place: the place search, the map preview, saving, geofence
 * registration, the fence firing, network loss and the radius bar. The @Before method composes a
 * message to two recipients on the main screen and keeps the Intent that opens ScheduleActivity
 * for it. Each test opens its own ScheduleActivity from that Intent, so the message is stored only
 * once Done succeeds. Place lookups are steered through the ttyl.places.base system property.
 * Saved data is checked through the provider, LocationClient.REGISTERED, the SmsManager shadow and
 * Host.events.
 */
package com.torvolin.ttylmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.torvolin.ttylmessenger.data.LocationMethod;
import com.torvolin.ttylmessenger.provider.MessengerContract;
import com.torvolin.ttylmessenger.receivers.LocationReceiver;
import com.torvolin.ttylmessenger.ui.ByLocationFragment;
import com.torvolin.ttylmessenger.ui.MainActivity;
import com.torvolin.ttylmessenger.ui.ScheduleActivity;
import com.torvolin.ttylmessenger.util.MessageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScheduleByLocationTest {
    private Context context;
    private Intent next;

    @Before
    public void start() throws Exception {
        context = Host.setUp(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = Host.composeAndNext(main, "Pick up the parcel", "Carol", "Alan");
    }

    /**
     * Builds the activity and runs setup(), so its fragments and views exist before a test touches
     * them.
     */
    private ScheduleActivity open(Intent intent) {
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    /**
     * Returns the map held by the map fragment; its markers, circles and camera fields record what
     * the page drew.
     */
    private static GoogleMap map(ScheduleActivity schedule) {
        return ((SupportMapFragment) schedule.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void searchPickAndDoneRegisterTheGeofence() throws Exception {
        ScheduleActivity schedule = open(next);
        AutoCompleteTextView search = (AutoCompleteTextView) schedule.findViewById(R.id.search_location);
        // A search with no matches still installs an adapter, but an empty one. Waiting for the
        // adapter first keeps the count check from running before the lookup finishes.
        search.setText("nowhere at all");
        Host.idleUntil(() -> search.getAdapter() != null);
        assertEquals(0, search.getAdapter().getCount());
        search.setText("");
        // After Host.pickPlace, the adapter's first row shows the place name and its address
        // joined by a comma.
        Host.pickPlace(schedule, "ferry");
        View row = search.getAdapter().getView(0, null, null);
        assertEquals("Ferry Building, 1 Ferry Building, San Francisco, CA 94111, USA",
                ((TextView) row.findViewById(R.id.text1)).getText().toString());

        // Picking a place stores its coordinates, name and address on the page and shows the
        // radius controls. It also draws one marker and one circle at the place, with a 100 m
        // radius, the purple stroke and the green fill.
        LocationMethod place = ((ByLocationFragment) Host.page(schedule, 0)).getLocationMethod();
        assertEquals(37.7955, place.getLatitude(), 1e-9);
        assertEquals(-122.3937, place.getLongitude(), 1e-9);
        assertEquals("Ferry Building", place.getPlaceName());
        assertEquals("1 Ferry Building, San Francisco, CA 94111, USA", place.getFormattedAddress());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.radius_parent_layout).getVisibility());
        GoogleMap map = map(schedule);
        assertEquals(1, map.markers.size());
        assertEquals(-122.3937, map.markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(1, map.circles.size());
        assertEquals(100.0, map.circles.get(0).getRadius(), 1e-9);
        assertEquals(37.7955, map.circles.get(0).getCenter().latitude, 1e-9);
        assertEquals(context.getResources().getColor(R.color.purple), map.circles.get(0).getStrokeColor());
        assertEquals(context.getResources().getColor(R.color.green), map.circles.get(0).getFillColor());

        // Done stores the message with schedule_method 0, one location row with the same
        // coordinates, radius and name, and one recipient row per picked contact.
        Host.pressDone(schedule);

        assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());
        Cursor message = context.getContentResolver().query(MessengerContract.Messages.CONTENT_URI,
                new String[] { "_id", "schedule_method" }, null, null, null);
        assertTrue(message.moveToFirst());
        long id = message.getLong(0);
        assertEquals(0, message.getInt(1));
        Cursor where = context.getContentResolver().query(MessengerContract.ScheduleByLocation.CONTENT_URI,
                new String[] { "messages_id", "latitude", "longitude", "radius", "formatted_address", "place_name" },
                null, null, null);
        assertTrue(where.moveToFirst());
        assertEquals(id, where.getLong(0));
        assertEquals(37.7955, where.getDouble(1), 1e-9);
        assertEquals(100.0, where.getDouble(3), 1e-9);
        assertEquals("Ferry Building", where.getString(5));
        assertEquals(2, Host.count(MessengerContract.Recipients.CONTENT_URI));

        // Exactly one geofence is registered. Its PendingIntent is aimed at LocationReceiver and
        // its request id equals the stored message id, which is how a fired fence leads back to
        // its message.
        assertEquals(1, LocationClient.REGISTERED.size());
        Map.Entry<PendingIntent, List<Geofence>> fence = LocationClient.REGISTERED.entrySet().iterator().next();
        assertEquals(LocationReceiver.class.getName(), shadowOf(fence.getKey()).getSavedIntent().getComponent().getClassName());
        assertEquals("Geofence[" + id + " at 37.7955,-122.3937 r=100.0m transitions=1 expires=-1]",
                fence.getValue().get(0).toString());

        // Host.events(6) must hold these six entries in this order: the method, the place, one
        // entry per recipient, the recipient total and the final scheduled entry.
        assertEquals(Arrays.asList("by-location", "Ferry Building", "recipient-contact-id-3", "recipient-contact-id-2",
                "total-recipients-2", "message-scheduled"), Host.events(6));
    }

    @Test
    public void clearingThePlaceThenDoneIsRefused() throws Exception {
        ScheduleActivity schedule = open(next);
        Host.pickPlace(schedule, "Union");
        // Clearing the search field also resets the picked place, so latitude reads 0. Done then
        // shows the toast, keeps the screen open and writes nothing.
        schedule.findViewById(R.id.clear_search_location_field).performClick();
        assertEquals("", ((TextView) schedule.findViewById(R.id.search_location)).getText().toString());
        assertEquals(0, ((ByLocationFragment) Host.page(schedule, 0)).getLocationMethod().getLatitude(), 0);
        Host.pressDone(schedule);

        assertEquals("You need to select a location to schedule a message.", ShadowToast.getTextOfLatestToast());
        assertFalse(schedule.isFinishing());
        assertEquals(0, Host.count(MessengerContract.Messages.CONTENT_URI));
    }

    @Test
    public void failedOrAbandonedPlaceLookupsAreDropped() throws Exception {
        ScheduleActivity schedule = open(next);
        AutoCompleteTextView search = (AutoCompleteTextView) schedule.findViewById(R.id.search_location);
        // ttyl.places.base holds the base of the place lookups; appending /gone makes every lookup
        // made while it is set come back empty, until the original value is restored.
        String places = System.getProperty("ttyl.places.base");
        // No suggestions come back: an empty list.
        System.setProperty("ttyl.places.base", places + "/gone");
        search.setText("ferry");
        Host.idleUntil(() -> search.getAdapter() != null);
        assertEquals(0, search.getAdapter().getCount());
        // A picked suggestion's details do not come back: the page keeps no place.
        System.setProperty("ttyl.places.base", places);
        search.setText("coit");
        Host.idleUntil(() -> search.getAdapter().getCount() > 0);
        // Showing the drop-down and idling the main looper creates the popup whose first item is
        // clicked. The base is broken in between, so the suggestions load but the details lookup
        // for the click fails.
        search.showDropDown();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.setProperty("ttyl.places.base", places + "/gone");
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        // The failed details lookup empties the adapter instead of setting a place.
        Host.idleUntil(() -> search.getAdapter().getCount() == 0);
        System.setProperty("ttyl.places.base", places);
        // Lookups run in order, so once this place shows, the failed one has been dropped.
        Host.pickPlace(schedule, "ferry");
        assertEquals("Ferry Building", ((ByLocationFragment) Host.page(schedule, 0)).getLocationMethod().getPlaceName());

        // The user leaves the screen while its search runs.
        ActivityController<ScheduleActivity> left = Robolectric.buildActivity(ScheduleActivity.class, next).setup();
        ((AutoCompleteTextView) left.get().findViewById(R.id.search_location)).setText("union");
        // This activity is destroyed while its search is still running. A fresh activity opened
        // afterwards must still be able to pick a place.
        left.pause().stop().destroy();
        Host.pickPlace(open(next), "fort");
    }

    @Test
    public void enteringTheFenceSendsTheMessageAndRemovesTheFence() throws Exception {
        ScheduleActivity schedule = open(next);
        Host.pickPlace(schedule, "Coit");
        Host.pressDone(schedule);
        Map.Entry<PendingIntent, List<Geofence>> fence = LocationClient.REGISTERED.entrySet().iterator().next();

        // The device sends the registered PendingIntent when it enters the fence.
        fence.getKey().send(context, 0, new Intent()
                .putExtra(LocationClient.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(LocationClient.EXTRA_TRIGGERING_IDS, new String[] { fence.getValue().get(0).getRequestId() }));
        // An empty messages table means the receiver has finished. By then it has sent the body as
        // a single multipart SMS part to one recipient's number, deleted the message's location
        // and recipient rows, and removed its fence.
        Host.idleUntil(() -> Host.count(MessengerContract.Messages.CONTENT_URI) == 0);

        assertEquals("+1 650-555-0102", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Arrays.asList("Pick up the parcel"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        assertEquals(0, Host.count(MessengerContract.ScheduleByLocation.CONTENT_URI));
        assertEquals(0, Host.count(MessengerContract.Recipients.CONTENT_URI));
        assertTrue(LocationClient.REGISTERED.isEmpty());
    }

    @Test
    public void connectivityShowsAndHidesTheSetup() throws Exception {
        ScheduleActivity schedule = open(next);
        ViewPager pager = (ViewPager) schedule.findViewById(R.id.pager);
        View setup = schedule.findViewById(R.id.fragment_schedule_by_location);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();

        // A disconnected Wi-Fi network followed by the connectivity broadcast makes the location
        // page hide its setup view.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleUntil(() -> setup.getVisibility() == View.GONE);
        // Leaving page 0 and selecting it again makes the page check the network and show the
        // not-connected toast.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        assertEquals("You are not connected to internet. Please connect and re-try.", ShadowToast.getTextOfLatestToast());

        // Restoring the original network info and broadcasting again brings the setup view back.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleUntil(() -> setup.getVisibility() == View.VISIBLE);
    }

    @Test
    public void radiusBarSetsRadiusAndZoom() throws Exception {
        // A fragment that is never attached is enough here, because only the conversions between
        // bar progress, radius and zoom are checked. The asserted pairs lie on one line: zoom is
        // 16 at 0, 14.5 at 50 and 13 at 100, falling 0.03 per step. A radius of one mile also maps
        // to zoom 13.
        ByLocationFragment rules = new ByLocationFragment();
        assertEquals(16f, rules.setZoom(0), 1e-6);
        assertEquals(14.5f, rules.setZoom(50), 1e-6);
        assertEquals(13f, rules.setZoom(100), 1e-6);
        assertEquals(16, rules.getZoomFromRadius(0f));
        assertEquals(13, rules.getZoomFromRadius(ByLocationFragment.METERS_IN_MILE));

        // A message saved with an 804 m radius comes back at half a mile on the bar.
        ContentValues message = new ContentValues();
        message.put("body", "Half a mile");
        message.put("schedule_method", 0);
        // insertMessage returns the new message id, and the location row below is linked to the
        // message through it.
        long id = MessageUtils.insertMessage(context, message);
        ContentValues where = new ContentValues();
        where.put("messages_id", id);
        where.put("latitude", 37.8024);
        where.put("longitude", -122.4058);
        where.put("radius", 804f);
        where.put("formatted_address", "1 Telegraph Hill Blvd");
        where.put("place_name", "Coit Tower");
        context.getContentResolver().insert(MessengerContract.ScheduleByLocation.CONTENT_URI, where);
        // WORKING_MESSAGE_ID makes the schedule screen load the stored message and its location
        // instead of starting empty.
        ScheduleActivity schedule = open(new Intent(next).putExtra("WORKING_MESSAGE_ID", id));

        SeekBar bar = (SeekBar) schedule.findViewById(R.id.radius);
        LocationMethod place = ((ByLocationFragment) Host.page(schedule, 0)).getLocationMethod();
        // The stored 804 reads back as progress 50, and the radius becomes 50/100 of
        // METERS_IN_MILE, about 804.67 m, rather than 804. Setting progress to 100 makes the
        // radius a full mile, redraws the circle at that size and zooms the camera to 13.
        assertEquals(50, bar.getProgress());
        assertEquals(804.67f, place.getRadius(), 0.01f);
        bar.setProgress(100);
        assertEquals(ByLocationFragment.METERS_IN_MILE, place.getRadius(), 0.01f);
        assertEquals(ByLocationFragment.METERS_IN_MILE, map(schedule).circles.get(0).getRadius(), 0.01);
        assertEquals(13f, map(schedule).camera.zoom, 1e-6);
    }
}
