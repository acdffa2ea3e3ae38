/*
 * Checks what SkySatActivity does at launch under Robolectric. On first run it seeds the settings
 * row; on later runs it restores view, speed and zoom from that row. It also sets the scale that
 * fits the image to the screen, and decides whether the current view is downloaded or read from
 * disk. The tests also cover what a failed download leaves behind. Each test goes through
 * SkySatHost in the order store, launch, run services.
 */
package com.mibeto.skysat24;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import satimages.SatImageServer;

@RunWith(RobolectricTestRunner.class)
public class SkySatLaunchTest {

    @Test
    public void firstLaunchSeedsSettingsAndStartsTheVisDownload() {
        SkySatActivity activity = SkySatHost.launch();

        HashMap<String, String> props = activity.db.getProps();
        assertEquals("VIS", props.get("current"));
        assertEquals("1", props.get("speed"));
        assertEquals("1", props.get("zoom"));
        // The seeded download time lies well over five minutes back, so VIS is stale and its
        // download starts.
        assertEquals("111111", props.get("libtime"));
        assertEquals(1, activity.db.getRowCount());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(SkySat24Service.class.getName(), started.getComponent().getClassName());
        assertEquals("https://sat-images.example/vis.gif", started.getStringExtra("url"));
        assertEquals("VIS.gif", started.getStringExtra("name"));
        // Only the receiver's presence is checked here.
        assertNotNull(started.getParcelableExtra("receiver"));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Portrait fit is the screen width over 945, so a screen 1080 pixels wide gives about
        // 1.143.
        assertEquals(metrics.widthPixels / 945f, activity.multipler, 1e-6);
    }

    @Test
    public void laterLaunchRestoresTheStoredViewSpeedAndZoom() throws Exception {
        SkySatHost.storeSettings("KM", "4", "20", 60_000);
        SkySatHost.putOnDisk("km.gif", "KM.gif");

        SkySatActivity activity = SkySatHost.launch();

        assertEquals("KM", activity.currentView);
        assertEquals(4, activity.speed);
        // A stored zoom of "20" gives three times the fit factor.
        assertEquals(activity.multipler * 3f, activity.gifView.getScaleX(), 1e-6);
        assertEquals(activity.multipler * 3f, activity.gifView.getScaleY(), 1e-6);
        // Restoring must not add a second row.
        assertEquals(1, activity.db.getRowCount());
    }

    @Test
    public void landscapeFitFollowsTheHeightLessTwoStatusBars() {
        // Switches the device to landscape before launch, so the height rule applies.
        RuntimeEnvironment.setQualifiers("land");
        SkySatActivity activity = SkySatHost.launch();

        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Landscape fit is the height less two status bars, over 765: 1080 pixels high with a
        // 63-pixel bar gives 954 / 765, about 1.247.
        assertEquals((height - 2 * activity.getStatusBarHeight()) / 765f, activity.multipler, 1e-6);
    }

    @Test
    public void staleViewDownloadsAndPlays() throws Exception {
        SkySatActivity activity = SkySatHost.launch();
        long before = System.currentTimeMillis();

        // Exactly one service runs, the VIS download that launch queued.
        assertEquals(1, SkySatHost.runStartedServices());

        File saved = new File(activity.getFilesDir(), "VIS.gif");
        // The saved file must match the served one byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(SkySatHost.IMAGES, "vis.gif").toPath()),
                Files.readAllBytes(saved.toPath()));
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(4, activity.gifDrawable.getNumberOfFrames());
        assertEquals("   Mapa Satelitarna (5m)", activity.getSupportActionBar().getTitle());
        assertTrue(Long.parseLong(activity.db.getProps().get("vistime")) >= before);
    }

    @Test
    public void viewUnderFiveMinutesOldShowsFromDiskWithoutDownload() throws Exception {
        // 299 seconds is just under five minutes, so the cached RA.gif must be used.
        SkySatHost.storeSettings("RA", "1", "1", 299_000);
        SkySatHost.putOnDisk("ra.gif", "RA.gif");

        SkySatActivity activity = SkySatHost.launch();

        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(3, activity.gifDrawable.getNumberOfFrames());
        assertEquals("   Mapa Opad\u00f3w", activity.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void missingImageStoresNoTimeSoTheViewIsFetchedAgain() throws Exception {
        SkySatActivity activity = SkySatHost.launch();
        // Serves an empty folder, so the download meets a FileNotFoundException; finally serves
        // IMAGES again even if the run throws, because the served folder is static and outlives
        // this test.
        SatImageServer.serve(Files.createTempDirectory("empty-server").toFile());
        try {
            SkySatHost.runStartedServices();
        } finally {
            SatImageServer.serve(SkySatHost.IMAGES);
        }

        assertNull(activity.gifDrawable);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        // The seeded time stays, so asking again for the current image starts another download.
        assertEquals("111111", activity.db.getProps().get("vistime"));
        activity.getCurrentImg();
        assertNotNull(shadowOf(activity).getNextStartedService());
    }
}
