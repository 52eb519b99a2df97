package com.torvolin.ttylmessenger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.android.internal.telephony.ISms;
import com.google.android.gms.location.LocationClient;
import com.torvolin.ttylmessenger.provider.MessengerDatabase;
import com.torvolin.ttylmessenger.ui.ByLocationFragment;
import com.torvolin.ttylmessenger.ui.MainActivity;
import com.torvolin.ttylmessenger.ui.ScheduleActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ContactsStore;
import standin.StubServer;

/**
 * What the app's host gives it under Robolectric: the contacts store stand-in, the stub server
 * (the app's server and the Places service) with the two URL settings pointing at it, and
 * optionally a signed-in user.
 */
public final class Host {
    public static StubServer server;
    private static String url;
    /** The signed-in user of the running test; events of earlier tests may still be arriving. */
    public static String userId;

    private Host() {
    }

    public static Context setUp(boolean signedIn) throws Exception {
        if (server == null) {
            server = new StubServer("stubs/places.tsv");
            url = server.start();
        }
        // Each Robolectric sandbox has its own server; the settings point at this one's.
        System.setProperty("ttyl.site.url", url);
        System.setProperty("ttyl.places.base", url);
        LocationClient.REGISTERED.clear();
        // The database helper is a process-wide singleton; each test has a fresh application.
        Field instance = MessengerDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
        // The phone's SMS service, which SmsManager asks how to divide a message: subscription 1, no IMS.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : new Binder()));
        Context context = RuntimeEnvironment.getApplication();
        userId = "u-" + System.nanoTime();
        if (signedIn) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", userId).commit();
        }
        return context;
    }

    /** The fragment on a page of an activity's pager. */
    public static Fragment page(FragmentActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Taps the recipients field, types text and waits for the suggestions of that text. */
    public static ListAdapter typeRecipient(AutoCompleteTextView recipients, String text) throws Exception {
        // Gaining focus empties the field.
        recipients.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        recipients.setText(text);
        ListAdapter suggestions = recipients.getAdapter();
        idleUntil(() -> {
            for (int i = 0; i < suggestions.getCount(); i++) {
                if (!((Cursor) suggestions.getItem(i)).getString(2).toLowerCase().contains(text.toLowerCase())) {
                    return false;
                }
            }
            return suggestions.getCount() > 0;
        });
        return suggestions;
    }

    /** Picks the suggestion at position for the typed text, as a tap on its row does. */
    public static void pickRecipient(AutoCompleteTextView recipients, String text, int position) throws Exception {
        ListAdapter suggestions = typeRecipient(recipients, text);
        recipients.getOnItemClickListener().onItemClick(null, null, position, suggestions.getItemId(position));
    }

    /**
     * On the New Message page: picks the first suggestion for each typed text, types the body and
     * presses Next; returns the intent the main screen starts for a result.
     */
    public static Intent composeAndNext(MainActivity main, String body, String... recipientTexts) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        View page = page(main, 1).getView();
        for (String text : recipientTexts) {
            pickRecipient((AutoCompleteTextView) page.findViewById(R.id.recipients), text, 0);
        }
        ((EditText) page.findViewById(R.id.embedded_text_editor)).setText(body);
        page.findViewById(R.id.schedule_button_sms).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** On the "Where" page: types text, and picks the first place the dropdown lists. */
    public static void pickPlace(ScheduleActivity schedule, String text) throws Exception {
        ByLocationFragment where = (ByLocationFragment) page(schedule, 0);
        AutoCompleteTextView search = (AutoCompleteTextView) where.getView().findViewById(R.id.search_location);
        search.setText(text);
        idleUntil(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        search.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        idleUntil(() -> where.getLocationMethod().getLatitude() != 0);
    }

    /** On the "When" page: picks June 15 of a year from now (or before, if negative) at the hour and minute. */
    public static Calendar pickTime(ScheduleActivity schedule, int yearsFromNow, int hour, int minute) {
        schedule.getActionBar().setSelectedNavigationItem(1);
        Calendar when = Calendar.getInstance();
        when.set(when.get(Calendar.YEAR) + yearsFromNow, Calendar.JUNE, 15, hour, minute, 0);
        when.set(Calendar.MILLISECOND, 0);
        ((DatePicker) schedule.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR), Calendar.JUNE, 15);
        TimePicker time = (TimePicker) schedule.findViewById(R.id.time_picker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        return when;
    }

    public static void pressDone(ScheduleActivity schedule) {
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
    }

    /** The names of the events the stub server received for this test's user, once there are count of them. */
    public static List<String> events(int count) throws InterruptedException {
        List<String> names = new ArrayList<String>();
        idleUntil(() -> {
            names.clear();
            synchronized (server.events) {
                for (Map<String, String> event : server.events) {
                    if (userId.equals(event.get("user_id"))) {
                        names.add(event.get("event"));
                    }
                }
            }
            return names.size() >= count;
        });
        return names;
    }

    public static int count(Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    /** Runs the main looper until the condition holds, as loaders and tasks finish on their threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
