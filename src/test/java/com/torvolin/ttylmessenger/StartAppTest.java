/*
 * Launches MainActivity after Host.setUp(true) and waits until the contacts page has rows before
 * printing or drawing anything. It then lays out and draws the window at a fixed 480 by 800
 * pixels. The assertions come after all the output, so the printout and the PNG are written even
 * when a check fails.
 */
package com.torvolin.ttylmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvolin.ttylmessenger.ui.ContactsListFragment;
import com.torvolin.ttylmessenger.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity as its host does, prints what the main screen shows and
 * writes it to target/start-screen.png. Run alone with: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void mainScreenComesUp() throws Exception {
        Host.setUp(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        ContactsListFragment contacts = (ContactsListFragment) adapter.getItem(0);
        // Without this wait, the printed rows and the picture could show an empty list.
        Host.idleUntil(() -> contacts.getListAdapter().getCount() > 0);

        System.out.println("Main screen: page " + (pager.getCurrentItem() + 1) + " of " + adapter.getCount()
                + " (" + adapter.getItem(pager.getCurrentItem()).getClass().getSimpleName() + ")");
        ListView list = contacts.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh, with no view to reuse, and its text1 is printed.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(android.R.id.text1)).getText());
        }
        // Gives null when setup started no other activity; the assertion at the end requires that.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Next started activity: " + (next == null ? "none" : next.getComponent().getClassName()));

        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exact sizes before drawing, since a
        // view that has not been laid out draws nothing. With NATIVE graphics, the drawing gives
        // real pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());

        // Three pager pages, the first one showing, and no activity started beyond MainActivity.
        assertEquals(3, adapter.getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNull(next);
    }
}
