/*
 * Runs one cold start end to end: launch, then the downloads it queued, then prints the view, the
 * title, the progress bar, the frame count and the stored VIS time, asserting nothing.
 */
package com.mibeto.skysat24;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as its host would and prints what the screen shows. Run it with
 * mvn -q test -Dtest=SkySatStart; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class SkySatStart {

    @Test
    public void start() {
        SkySatActivity activity = SkySatHost.launch();
        // Runs the queued VIS download first, so what is printed is the state after it.
        int services = SkySatHost.runStartedServices();
        System.out.println("SkySat24 started; services run: " + services);
        System.out.println("view: " + activity.currentView);
        System.out.println("toolbar title: " + activity.getSupportActionBar().getTitle());
        System.out.println("progress bar visible: " + (activity.progressBar.getVisibility() == View.VISIBLE));
        // Prints "none" when no GIF loaded, as after a failed download.
        System.out.println("GIF frames: " + (activity.gifDrawable == null ? "none" : activity.gifDrawable.getNumberOfFrames()));
        System.out.println("stored download time of VIS: " + activity.db.getProps().get("vistime"));
    }
}
