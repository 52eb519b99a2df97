/*
 * Tests the account flow end to end under Robolectric against the server Host starts. With no user
 * stored, the main screen opens the account screen; signing up stores a user id and closes that
 * screen. Logging in with the same email and password brings back the same id. A wrong password
 * shows the failure toast, keeps the screen open and stores nothing. Each test starts signed out.
 */
package com.torvolin.ttylmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.torvolin.ttylmessenger.ui.AccountActivity;
import com.torvolin.ttylmessenger.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SharedPreferences preferences;

    @Before
    public void start() throws Exception {
        // false stores no user_id, so MainActivity starts the account screen.
        Context context = Host.setUp(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Starts the app with no user stored; the main screen opens the account screen. */
    private AccountActivity openAccountScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // Builds the account screen from the intent the main screen recorded, because Robolectric
        // does not launch started activities by itself.
        return Robolectric.buildActivity(AccountActivity.class, next).setup().get();
    }

    private void submit(AccountActivity account, int page, String email, String password) {
        ((ViewPager) account.findViewById(R.id.pager)).setCurrentItem(page, false);
        View form = Host.page(account, page).getView();
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.submit).performClick();
    }

    @Test
    public void signUpStoresTheUserAndClosesTheScreen() throws Exception {
        AccountActivity account = openAccountScreen();
        submit(account, 0, "signup@example.com", "secret");
        // The post runs on a background thread, and finishing is the sign of success that
        // returnStatus gives.
        Host.idleUntil(account::isFinishing);
        assertNotNull(preferences.getString("user_id", null));
    }

    @Test
    public void logInStoresTheSameUser() throws Exception {
        AccountActivity first = openAccountScreen();
        submit(first, 0, "login@example.com", "secret");
        Host.idleUntil(first::isFinishing);
        String userId = preferences.getString("user_id", null);
        // Clearing the stored id makes the next main screen open the account screen again and
        // means the login has to store the id anew.
        preferences.edit().clear().commit();

        AccountActivity account = openAccountScreen();
        submit(account, 1, "login@example.com", "secret");
        Host.idleUntil(account::isFinishing);
        assertEquals(userId, preferences.getString("user_id", null));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        AccountActivity first = openAccountScreen();
        submit(first, 0, "refused@example.com", "secret");
        Host.idleUntil(first::isFinishing);
        // Signs up first, so a refusal comes from the wrong password rather than an unknown email.
        preferences.edit().clear().commit();

        AccountActivity account = openAccountScreen();
        submit(account, 1, "refused@example.com", "wrong");
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(account.getString(R.string.account_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());
        assertNull(preferences.getString("user_id", null));
    }
}
