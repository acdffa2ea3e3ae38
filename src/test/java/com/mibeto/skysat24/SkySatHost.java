/*
 * Tests call these helpers in order: storeSettings and putOnDisk before launch, because the
 * activity reads the row and the file while it is set up, then runStartedServices to finish the
 * downloads that launch queued.
 */
package com.mibeto.skysat24;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import satimages.SatImageServer;

/**
 * The host's part under Robolectric: serves the satellite images from stubs/sat-images, launches
 * SkySatActivity, runs each service that it starts as Android would and delivers their results.
 */
final class SkySatHost {

    /**
     * A relative path, so it resolves against the folder the tests run from.
     */
    static final File IMAGES = new File("stubs/sat-images");

    private SkySatHost() {
    }

    static SkySatActivity launch() {
        // Points the https handler back at IMAGES before every launch, undoing any test that
        // served another folder.
        SatImageServer.serve(IMAGES);
        return Robolectric.buildActivity(SkySatActivity.class).setup().get();
    }

    /** Stores the settings row that a later launch restores, with every download time at the given age. */
    static void storeSettings(String view, String speed, String zoom, long ageMillis) {
        // Every view gets the same download time, the current time less the age.
        String time = String.valueOf(System.currentTimeMillis() - ageMillis);
        new SkySat24DBHandler(RuntimeEnvironment.getApplication())
                .addProps(view, speed, zoom, time, time, time, time, time, time, time, time, time);
    }

    /** Puts a served image into the app's files folder under the name the app reads. */
    static void putOnDisk(String served, String name) throws IOException {
        // Files.copy throws FileAlreadyExistsException if the name is already in the files folder.
        Files.copy(new File(IMAGES, served).toPath(),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath());
    }

    /** Returns how many services ran. */
    static int runStartedServices() {
        int count = 0;
        Intent intent;
        // Runs each queued intent through a whole service lifecycle on this thread, and services
        // queued meanwhile are taken up by the same loop; the idle after it delivers what the
        // services posted to the main looper.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(SkySat24Service.class, intent).create().handleIntent().destroy();
            count++;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }
}
