package com.cydaza.se4500;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SE4500DeviceTest {

    @Test
    public void serialAndModelNumberComeFromTheirNodes() {
        SE4500Device device = new SE4500Device(RuntimeEnvironment.getApplication());
        assertEquals("STANDIN-SN-0001\n", device.getScannerSerialNum());
        assertEquals("STANDIN-MODEL-1\n", device.getScannerModelNum());
    }
}
