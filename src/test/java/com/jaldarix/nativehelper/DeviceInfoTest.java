/*
 * Checks that the country code comes from the configured locale and that the device name is built
 * from Build fields.
 */
package com.jaldarix.nativehelper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    @Config(qualifiers = "ko-rKR")
    public void countryOfTheLocaleAndNameFromBuild() {
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("Samsung");
        ShadowBuild.setModel("SM-G991N");
        ShadowBuild.setId("TP1A");

        assertEquals("KR", DeviceInfo.getCountryCode());
        // The name joins brand, manufacturer, model and id with underscores, in that order.
        assertEquals("samsung_Samsung_SM-G991N_TP1A", DeviceInfo.getDeviceName());
    }
}
