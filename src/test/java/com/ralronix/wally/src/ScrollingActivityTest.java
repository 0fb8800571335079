package com.ralronix.wally.src;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScrollingActivityTest extends AppTestCase {

    @Test
    public void liveReadingsShowTheDischargingCurrentInRedAfterCalibration() throws Exception {
        start(-450000, DISCHARGING);
        ticks(5);
        assertEquals(activity.getString(R.string.calculating), text(R.id.currentBatteryLabel));
        ticks(10);
        TextView current = activity.findViewById(R.id.currentBatteryLabel);
        assertEquals("-450.0 mA", current.getText().toString());
        assertEquals(Color.RED, current.getCurrentTextColor());
        assertEquals("3.9 V", text(R.id.voltageBatteryLabel));
        assertEquals(activity.getString(R.string.discharging), text(R.id.statLabel));
    }
}
