/*
 * Unit checks on code that needs no running app: a full JSON write and read of one sample, the
 * duration and size formatters, and the two number-file readers, each fed from files the test
 * writes.
 */
package com.ralronix.wally.src;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** AmpereData's JSON, Utils' texts and the two sysfs readers. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text to a fresh file in the temporary folder, which is deleted after the test.
     */
    File file(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void ampereDataSurvivesAJsonRoundTrip() throws Exception {
        AmpereData data = new AmpereData();
        data.current = -450;
        data.milliVolts = 3900;
        data.temp = 3010;
        data.batteryPct = 62;
        data.cpu = 125;
        data.time = new Date(1700000000000L);
        data.tools.addAll(Arrays.asList(1, 0, 1, 0, 1));
        AmpereData read = new AmpereData();
        read.fromJson(new JSONObject(data.toJson().toString()));
        assertEquals(Arrays.asList(-450, 3900, 3010, 62, 125), Arrays.asList(read.current, read.milliVolts, read.temp, read.batteryPct, read.cpu));
        assertEquals(data.time, read.time);
        assertEquals(data.tools, read.tools);

        // With its leading 1 removed, the tools list starts with 0, and display_on is expected to
        // follow as 0.
        data.tools.remove(0);
        assertEquals(0, data.toJson().getInt("display_on"));
    }

    @Test
    public void timeAndSizeTexts() {
        assertEquals("59s", Utils.timeToString(59));
        // A negative duration loses its sign, so -30 prints as 30s.
        assertEquals("30s", Utils.timeToString(-30));
        assertEquals("2m 5s", Utils.timeToString(125));
        assertEquals("1h 2m", Utils.timeToString(3725));
        // 90061 s is 1 d 1 h 1 min 1 s, yet from a day upward only days and hours show, followed
        // by a trailing space.
        assertEquals("1d 1h ", Utils.timeToString(90061));
        assertEquals("Unknown size", Utils.sizeToString(-1L));
        assertEquals("999 B", Utils.sizeToString(999L));
        // Sizes step by 1000, not 1024, with three decimals: 1500 B gives 1.500 KB.
        assertEquals("1.500 KB", Utils.sizeToString(1500L));
        assertEquals("2.500 MB", Utils.sizeToString(2500000L));
        assertEquals("3.000 GB", Utils.sizeToString(3000000000L));
    }

    @Test
    public void oneLineReaderReadsTheFirstLineAsANumber() throws Exception {
        assertEquals(Long.valueOf(1234567), OneLineReader.getValue(file("1234567\n9"), false));
        // With the second flag true, the value is expected divided by 1000 and truncated, so
        // 1234567 gives 1234. Text that is not a number, or a missing file, gives null.
        assertEquals(Long.valueOf(1234), OneLineReader.getValue(file("1234567"), true));
        assertNull(OneLineReader.getValue(file("full"), true));
        assertNull(OneLineReader.getValue(new File(folder.getRoot(), "missing"), false));
    }

    @Test
    public void battAttrTextReaderTakesTheFirstNonZeroCurrentOrTheNegatedAverage() throws Exception {
        assertEquals(Long.valueOf(-250), BattAttrTextReader.getValue(file("batt_vol: 3900\nbatt_current: 0\nbatt_current: -250\n"), "batt_discharge_current", "batt_current"));
        // A batt_current of 0 is passed over for the next one. When batt_discharge_current is
        // present, its negation, -300, wins over batt_current.
        assertEquals(Long.valueOf(-300), BattAttrTextReader.getValue(file("batt_discharge_current: 300\nbatt_current: 500\n"), "batt_discharge_current", "batt_current"));
        assertNull(BattAttrTextReader.getValue(new File(folder.getRoot(), "missing"), "batt_discharge_current", "batt_current"));
    }
}
