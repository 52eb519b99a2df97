package com.torvolin.ttylmessenger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.google.android.gms.location.LocationClient;
import com.torvolin.ttylmessenger.provider.MessengerDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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

    private Host() {
    }

    public static Context setUp(boolean signedIn) throws Exception {
        if (server == null) {
            server = new StubServer("stubs/places.tsv");
            String url = server.start();
            System.setProperty("ttyl.site.url", url);
            System.setProperty("ttyl.places.base", url);
        }
        server.events.clear();
        LocationClient.REGISTERED.clear();
        // The database helper is a process-wide singleton; each test has a fresh application.
        Field instance = MessengerDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        if (signedIn) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", "u-test").commit();
        }
        return context;
    }

    /** Runs the main looper until the condition holds, as loaders and tasks finish on their threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
