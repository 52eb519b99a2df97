/*
 * Tests the Contacts and New Message pages under Robolectric with a signed-in user and the
 * contacts store Host sets up. The first test reads the contact list's rows once the loader fills
 * them. The second types into the recipients field, turns suggestions into chips, removes one,
 * writes a body and presses the SMS schedule button. It then checks the intent for
 * ScheduleActivity and the screen that intent opens.
 */
package com.torvolin.ttylmessenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torvolin.ttylmessenger.ui.MainActivity;
import com.torvolin.ttylmessenger.ui.ScheduleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsAndNewMessageTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // true stores a user id, so the main screen does not open the account screen.
        Host.setUp(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void contactsPageListsContactsWithANumberByName() throws Exception {
        ListAdapter rows = ((ListFragment) Host.page(main, 0)).getListAdapter();
        // The list fills only when the contacts loader finishes, so the test waits for rows.
        Host.idleUntil(() -> rows.getCount() > 0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((TextView) rows.getView(i, null, null).findViewById(android.R.id.text1)).getText().toString());
        }
        // Dana Noel has no phone number.
        assertEquals(Arrays.asList("Alan Brooks", "Alice Adams", "Carol Chen"), names);
    }

    @Test
    public void suggestionsChipsAndNextOpenTheScheduler() throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        View page = Host.page(main, 1).getView();
        AutoCompleteTextView recipients = (AutoCompleteTextView) page.findViewById(R.id.recipients);
        LinearLayout chips = (LinearLayout) page.findViewById(R.id.recipients_chips_inner_holder);
        ListAdapter suggestions = Host.typeRecipient(recipients, "al");
        // Two contacts match "al", and the first row shows both a name and a number.
        assertEquals(2, suggestions.getCount());
        View first = suggestions.getView(0, null, null);
        assertEquals("Alan Brooks", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("+1 650-555-0102", ((TextView) first.findViewById(R.id.number)).getText().toString());

        Host.pickRecipient(recipients, "Al", 0);
        // Picking the same suggestion twice gives the duplicate toast and still leaves one chip.
        Host.pickRecipient(recipients, "Al", 0);
        assertEquals("Contact already in the list.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, chips.getChildCount());
        // Picks the second "Al" match and then the "car" match, so the chips stand in pick order.
        Host.pickRecipient(recipients, "Al", 1);
        Host.pickRecipient(recipients, "car", 0);
        assertEquals("Alan Brooks", ((TextView) chips.getChildAt(0).findViewById(R.id.recipient_name)).getText().toString());
        // The remove button takes the contact id as its view id.
        chips.getChildAt(0).findViewById(2).performClick();
        // Removing the first chip leaves two, whose contact ids 1 and 3 reach the intent below.
        assertEquals(2, chips.getChildCount());

        // Moving focus off the recipients field replaces its text with the chips' names joined by
        // commas.
        page.findViewById(R.id.embedded_text_editor).requestFocus();
        assertEquals("Alice Adams, Carol Chen", recipients.getText().toString());
        ((EditText) page.findViewById(R.id.embedded_text_editor)).setText("See you at six");
        page.findViewById(R.id.schedule_button_sms).performClick();

        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        // The list keeps pick order without the removed contact, and a working id of 0 marks no
        // earlier message.
        assertEquals(Arrays.asList(1L, 3L), intent.getSerializableExtra("CONTACT_LIST"));
        assertEquals("See you at six", intent.getStringExtra("MESSAGE_BODY"));
        assertEquals(0L, intent.getLongExtra("WORKING_MESSAGE_ID", -1));
        assertEquals(0, intent.getIntExtra("SCHEDULE_METHOD", -1));

        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        ActionBar bar = schedule.getActionBar();
        assertEquals("Where", bar.getTabAt(0).getText());
        assertEquals("When", bar.getTabAt(1).getText());
        // Schedule method 0 opens the scheduler on its first tab, the "Where" page, with the
        // location fragment shown.
        assertEquals(0, ((ViewPager) schedule.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.fragment_schedule_by_location).getVisibility());
    }
}
