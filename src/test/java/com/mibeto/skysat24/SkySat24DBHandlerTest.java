/*
 * Checks that the settings store keeps one row of twelve named string values. A fresh store starts
 * empty. Each addProps argument and each setter lands under its own key, and the setters change
 * the existing row instead of adding a new one.
 */
package com.mibeto.skysat24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SkySat24DBHandlerTest {

    /**
     * Keys in the order that addProps takes its arguments, so props can pair them by position.
     */
    private static final String[] KEYS = {"current", "speed", "zoom", "irtime", "raintime", "kmtime",
            "cldtime", "vistime", "vistime15", "irtime15", "litime", "libtime"};

    /**
     * Builds the expected map from at least twelve values; any extra value is ignored, and fewer
     * throw ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> props(String... values) {
        Map<String, String> props = new HashMap<>();
        for (int i = 0; i < KEYS.length; i++) {
            props.put(KEYS[i], values[i]);
        }
        return props;
    }

    @Test
    public void eachValueComesBackUnderItsOwnKey() {
        SkySat24DBHandler db = new SkySat24DBHandler(RuntimeEnvironment.getApplication());
        assertTrue(db.getProps().isEmpty());

        db.addProps("VIS", "s", "z", "ir", "ra", "km", "cld", "vis", "vis15", "ir15", "li", "lib");
        assertEquals(props("VIS", "s", "z", "ir", "ra", "km", "cld", "vis", "vis15", "ir15", "li", "lib"), db.getProps());

        db.setCurrentView("KM");
        db.setSpeed("2");
        db.setZoom("3");
        db.setIrTime("4");
        db.setRainTime("5");
        db.setKmTime("6");
        db.setCldTime("7");
        db.setVisTime("8");
        db.setVis15Time("9");
        db.setIr15Time("10");
        db.setLiTime("11");
        db.setLibTime("12");
        assertEquals(props("KM", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), db.getProps());
        // Twelve setters after one addProps must still leave a single row.
        assertEquals(1, db.getRowCount());
    }
}
