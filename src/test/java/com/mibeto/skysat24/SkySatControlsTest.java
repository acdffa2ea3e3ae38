/*
 * Drives SkySatActivity's controls under Robolectric: drawer items, the frame slider, the tap on
 * the GIF that swaps in the speed and zoom buttons, the two sliders, back and destroy. Each test
 * checks what a control leaves in the stored settings, the started services and the views. Time
 * moves only through the main looper's clock, so idleFor and render advance SystemClock and run
 * the callbacks that fall due. render also draws the window, because the GIF schedules its next
 * frame from draw. Most tests start from launchCachedVis, a fresh VIS image already on disk, so
 * launch queues no download.
 */
package com.mibeto.skysat24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class SkySatControlsTest {

    /**
     * Advances the paused main looper by the given time and runs every message that falls due on
     * the way; SystemClock moves with it, which is the clock GifDrawable plays on.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the screen draw its frames for a while, as the renderer does, so that animations run. */
    private static void render(SkySatActivity activity, long millis) {
        // Steps in 16 ms, about 60 frames a second: each step first runs the messages due, then
        // draws the whole window into an offscreen bitmap, so drawables that reschedule themselves
        // from draw keep going; 500 ms takes 32 steps, 0 to 496.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long time = 0; time < millis; time += 16) {
            idleFor(16);
            root.draw(canvas);
        }
    }

    /** A finger on the slider at the position of the given progress. */
    private static void touch(SeekBar bar, int action, int progress) {
        // Width of the track between the paddings; the progress maps linearly onto it, so with max
        // 4 and a 200-pixel track, progress 1 lands at paddingLeft + 50.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the bar's vertical middle, with both event times set to the
        // current uptime.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }

    /**
     * Down and up at the same spot, a full gesture that ends with ACTION_UP, as a tap would.
     */
    private static void slide(SeekBar bar, int progress) {
        touch(bar, MotionEvent.ACTION_DOWN, progress);
        touch(bar, MotionEvent.ACTION_UP, progress);
    }

    /** A VIS view downloaded a minute ago, playing at normal speed. */
    private static SkySatActivity launchCachedVis() throws Exception {
        // An age of one minute keeps every stored time fresh, so launch shows VIS.gif from disk;
        // speed and zoom are stored as "0".
        SkySatHost.storeSettings("VIS", "0", "0", 60_000);
        SkySatHost.putOnDisk("vis.gif", "VIS.gif");
        return SkySatHost.launch();
    }

    @Test
    public void drawerItemsStoreTheirViewAndFetchTheirImage() {
        // Each row holds the menu item id name, the view code stored as "current", the served file
        // it fetches, the name it is saved under, and the key its download time goes to.
        String[][] items = {
                {"nav_visual", "VIS", "vis.gif", "VIS.gif", "vistime"},
                {"nav_visual15", "VIS15", "vis15.gif", "VIS15.gif", "vistime15"},
                {"nav_visualcl", "CLD", "viscl.gif", "CLD.gif", "cldtime"},
                {"nav_ir", "INF", "ir2.gif", "INF.gif", "irtime"},
                {"nav_ir15", "INF15", "ir15.gif", "INF15.gif", "irtime15"},
                {"nav_rain", "RA", "ra.gif", "RA.gif", "raintime"},
                {"nav_km", "KM", "km.gif", "KM.gif", "kmtime"},
                {"nav_li", "LI", "lig.gif", "LI.gif", "litime"},
                {"nav_lib", "LIB", "ligb.gif", "LIB.gif", "libtime"},
        };
        // Every view is stale; the first one's GIF loads on the second item.
        SkySatActivity activity = SkySatHost.launch();
        // Drops the VIS download that launch queued, so that the peek below sees only what the
        // item started.
        shadowOf(activity).clearStartedServices();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        for (String[] item : items) {
            // Looks the menu id up by name, so the table stays plain strings; a name with no id
            // gives 0.
            int id = activity.getResources().getIdentifier(item[0], "id", activity.getPackageName());
            // The GIF shown before this item; it stays null until a download has run, and on the
            // first item none has.
            GifDrawable old = activity.gifDrawable;
            // Read before the press, so the download time stored when the service finishes can be
            // checked to be no earlier.
            long before = System.currentTimeMillis();
            // false opens the drawer without animation, so it is open at once.
            drawer.openDrawer(GravityCompat.START, false);

            // Goes through the menu as a tap would, so the activity's navigation listener gets the
            // item.
            navigation.getMenu().performIdentifierAction(id, 0);

            assertEquals(item[1], activity.db.getProps().get("current"));
            assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
            assertEquals(0, activity.progressBar.getProgress());
            // peek leaves the intent queued, so runStartedServices below can still run it.
            Intent started = shadowOf(activity).peekNextStartedService();
            assertEquals("https://sat-images.example/" + item[2], started.getStringExtra("url"));
            assertEquals(item[3], started.getStringExtra("name"));
            // The old GIF must not move while the new one loads: its frame is read before 500 ms
            // of drawing and must be the same after; with no GIF, both sides are 0.
            int frame = old == null ? 0 : old.getCurrentFrameIndex();
            render(activity, 500);
            assertEquals(frame, old == null ? 0 : old.getCurrentFrameIndex());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));

            // Running the download stores its time under the item's key, and the next item then
            // sees this item's GIF as the old one.
            SkySatHost.runStartedServices();
            assertTrue(Long.parseLong(activity.db.getProps().get(item[4])) >= before);
        }
    }

    @Test
    public void otherDrawerItemOnlyClosesTheDrawer() throws Exception {
        SkySatActivity activity = launchCachedVis();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // An id that matches none of the drawer items.
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.toolbar));
        render(activity, 500);

        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("VIS", activity.db.getProps().get("current"));
        // getNextStartedService also removes the intent it returns; null means no download was
        // asked for.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void seekBarFollowsPlaybackAndADragSeeksAndPauses() throws Exception {
        SkySatActivity activity = launchCachedVis();
        SeekBar seek = activity.seek;

        // The frame slider is refreshed only as the looper runs; after 450 ms, max and progress
        // must come from the playing GIF.
        idleFor(450);
        assertEquals(4, seek.getMax());
        assertEquals(2, seek.getProgress());

        // While the finger stays down, the GIF follows the bar to frame 1 and must still be there
        // 500 ms later, so a drag pauses playback and the refresh must not move the bar back.
        touch(seek, MotionEvent.ACTION_DOWN, 0);
        touch(seek, MotionEvent.ACTION_MOVE, 1);
        idleFor(500);
        assertEquals(1, activity.gifDrawable.getCurrentFrameIndex());
        assertEquals(1, seek.getProgress());

        // Lifting the finger resumes play from frame 1, and 250 ms later it has reached frame 2.
        touch(seek, MotionEvent.ACTION_UP, 1);
        idleFor(250);
        assertEquals(2, activity.gifDrawable.getCurrentFrameIndex());
    }

    @Test
    public void destroyStopsTheSeekBarRefresh() {
        // Destroyed straight after setup, so any refresh still scheduled would overwrite the max
        // set below.
        SkySatActivity activity = Robolectric.buildActivity(SkySatActivity.class).setup().destroy().get();

        // The 7 lasts through 300 ms of the looper only if destroy removed the pending refresh.
        activity.seek.setMax(7);
        idleFor(300);
        assertEquals(7, activity.seek.getMax());
    }

    @Test
    public void tapOnTheGifSwapsTheSeekBarForTheButtonsAndBack() throws Exception {
        SkySatActivity activity = launchCachedVis();

        activity.gifView.performClick();
        assertEquals(View.VISIBLE, activity.speedBtn.getVisibility());
        assertEquals(View.VISIBLE, activity.zoomBtn.getVisibility());
        assertEquals(View.INVISIBLE, activity.seek.getVisibility());

        // Opens the speed slider, then a second tap on the GIF must close it along with both
        // buttons and bring back the enabled frame slider.
        activity.speedBtn.performClick();
        activity.gifView.performClick();
        assertEquals(View.INVISIBLE, activity.speedBtn.getVisibility());
        assertEquals(View.INVISIBLE, activity.zoomBtn.getVisibility());
        assertEquals(View.INVISIBLE, activity.speedBar.getVisibility());
        assertEquals(View.VISIBLE, activity.seek.getVisibility());
        assertTrue(activity.seek.isEnabled());

        // The closed slider opens again on the next press instead of closing.
        activity.gifView.performClick();
        activity.speedBtn.performClick();
        assertEquals(View.VISIBLE, activity.speedBar.getVisibility());
    }

    @Test
    public void speedSliderSetsAndStoresThePlaybackSpeed() throws Exception {
        SkySatActivity activity = launchCachedVis();
        activity.gifView.performClick();
        // The zoom slider is opened first, so the next press can be checked to hide it.
        activity.zoomBtn.performClick();

        activity.speedBtn.performClick();
        assertEquals(View.INVISIBLE, activity.zoomBar.getVisibility());
        assertEquals(View.INVISIBLE, activity.seek.getVisibility());
        assertEquals(View.VISIBLE, activity.speedBar.getVisibility());

        // A tap at 10 must store the value as the text "10".
        slide(activity.speedBar, 10);
        assertEquals("10", activity.db.getProps().get("speed"));
        idleFor(250);
        assertEquals(2, activity.gifDrawable.getCurrentFrameIndex());

        // A GIF that loads later plays at the stored speed too.
        SkySatActivity again = SkySatHost.launch();
        // A second launch reads the stored speed, so its GIF reaches frame 2 in the same 250 ms.
        idleFor(250);
        assertEquals(2, again.gifDrawable.getCurrentFrameIndex());

        // The same button closes its slider and brings back the frame slider.
        activity.speedBtn.performClick();
        assertEquals(View.INVISIBLE, activity.speedBar.getVisibility());
        assertEquals(View.VISIBLE, activity.seek.getVisibility());
    }

    @Test
    public void speedSliderStoresNothingWithoutAGif() {
        // Launched with no download run, so there is no GIF, and the slide must leave the seeded
        // speed of "1" alone.
        SkySatActivity activity = SkySatHost.launch();
        activity.gifView.performClick();
        activity.speedBtn.performClick();

        slide(activity.speedBar, 5);

        assertEquals("1", activity.db.getProps().get("speed"));
    }

    @Test
    public void zoomSliderScalesTheGifAndStoresTheZoom() throws Exception {
        SkySatActivity activity = launchCachedVis();
        activity.gifView.performClick();

        activity.zoomBtn.performClick();
        assertEquals(View.VISIBLE, activity.zoomBar.getVisibility());
        assertEquals(View.INVISIBLE, activity.seek.getVisibility());

        // Zoom 40 must scale both axes by five times multipler, where zoom 20 gives three times in
        // the launch test.
        slide(activity.zoomBar, 40);
        assertEquals(activity.multipler * 5f, activity.gifView.getScaleX(), 1e-6);
        assertEquals(activity.multipler * 5f, activity.gifView.getScaleY(), 1e-6);
        assertEquals("40", activity.db.getProps().get("zoom"));

        activity.zoomBtn.performClick();
        assertEquals(View.INVISIBLE, activity.zoomBar.getVisibility());
        assertEquals(View.VISIBLE, activity.seek.getVisibility());
    }

    @Test
    public void backClosesTheDrawerFirstThenLeaves() throws Exception {
        SkySatActivity activity = launchCachedVis();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // The first back only closes the drawer, whose closing is drawn over 500 ms, and keeps the
        // activity; the second back finishes it.
        activity.onBackPressed();
        render(activity, 500);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
