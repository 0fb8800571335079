/*
 * Exercises the graph views off screen: Graph_v2's window over the worker's 1000-sample ring
 * buffer, its bucket means and redraw, and its use with recorded samples. It also covers
 * GraphInfo's strip scroll and the older Graph's value buffer, scaling and extremes.
 */
package com.ralronix.wally.src;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /**
     * Measures at an exact size and lays out at the origin, giving the view a width and height
     * without any window.
     */
    static <T extends View> T laidOut(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** A live graph over samples whose current is their index, counter samples written. */
    static Graph_v2 liveGraph(int counter) {
        // Each sample's current equals its index, so a bucket of consecutive indices has a mean of
        // (first + last) / 2, which the tests compute by hand.
        BackGroundServiceWorker.data = new AmpereData[1000];
        for (int i = 0; i < BackGroundServiceWorker.data.length; i++) {
            BackGroundServiceWorker.data[i] = new AmpereData();
            BackGroundServiceWorker.data[i].current = i;
        }
        BackGroundServiceWorker.counter = counter;
        BackGroundServiceWorker.maxabscurrent = 1000;
        Graph_v2 graph = laidOut(new Graph_v2(RuntimeEnvironment.getApplication()), 400, 200);
        graph.setType(Graph_v2.CURRENT);
        graph.setTimeWindow(0, 60);
        return graph;
    }

    @Test
    public void liveWindowEndsAtTheNewestSampleAndAveragesTenBuckets() {
        Graph_v2 graph = liveGraph(200);
        graph.shift(1);
        graph.shift(1);
        graph.prepare_points();
        // Counter 200 ends the window at 200, and the window covers 120 samples from 80. Split
        // into ten buckets of 12, bucket 0 is 80 to 91 and bucket 9 is 188 to 199.
        assertEquals(200, graph.stopWindow);
        assertEquals(80, graph.startWindow);
        assertEquals((80 + 91) / 2, graph.means[0]);
        assertEquals((188 + 199) / 2, graph.means[9]);
    }

    @Test
    public void windowWrapsRoundTheRingBuffer() {
        Graph_v2 graph = liveGraph(50);
        graph.shift(1);
        graph.prepare_points();
        // With counter 50, the 120-sample window starts at 50 - 120 + 1000 = 930. Bucket 0 holds
        // 930 to 941, and after the wrap the last bucket holds 38 to 49.
        assertEquals(930, graph.startWindow);
        assertEquals((930 + 941) / 2, graph.means[0]);
        assertEquals((38 + 49) / 2, graph.means[9]);
    }

    @Test
    public void aWindowSetBeforeLayoutOrLeftBehindFollowsTheData() {
        ArrayList<AmpereData> samples = new ArrayList<>();
        for (int i = 0; i <= 300; i++) {
            AmpereData sample = new AmpereData();
            sample.current = -i;
            sample.time = new Date(1700000000000L + i * 500);
            samples.add(sample);
        }
        Graph_v2 record = new Graph_v2(RuntimeEnvironment.getApplication());
        // Data and type are set before layout; after layout the window spans all 301 samples,
        // indices 0 to 300.
        record.setExternalData(samples, Graph_v2.CURRENT);
        laidOut(record, 400, 200);
        assertEquals(0, record.startWindow);
        assertEquals(300, record.stopWindow);
        Graph_v2 live = liveGraph(200);
        // The counter moves on without the graph knowing, and one shift brings stopWindow up to
        // it.
        BackGroundServiceWorker.counter = 210;
        live.shift(1);
        assertEquals(210, live.stopWindow);
    }

    @Test
    public void aRedrawWithoutNewPointsDrawsThePreparedOnes() {
        Graph_v2 graph = liveGraph(200);
        graph.shift(1);
        graph.prepare_points();
        int[] paths = new int[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths[0]++;
                super.drawPath(path, paint);
            }
        };
        graph.draw(canvas);
        // The count is cleared after the first draw. A path in the second draw therefore shows the
        // prepared points are reused without another prepare_points call.
        paths[0] = 0;
        graph.draw(canvas);
        assertTrue(paths[0] > 0);
    }

    @Test
    public void aStripScrolledAtVelocityZeroStaysAsItIs() throws InterruptedException {
        GraphInfo info = new GraphInfo("WIFI", true);
        info.add(1);
        info.add(0);
        Thread scroll = new Thread(() -> info.shiftAllValuesLeftByAndAdd(0, 1));
        // The thread is a daemon and is joined for at most five seconds, so a scroll that never
        // ends fails the test rather than holding up the run.
        scroll.setDaemon(true);
        scroll.start();
        scroll.join(5000);
        assertFalse(scroll.isAlive());
        assertEquals(0, info.get(1));
    }

    @Test
    public void anUnknownTypeIsNamedInTheError() {
        Graph_v2 graph = liveGraph(10);
        // The rejected type still ends up in place: getDataAt then fails with a message naming
        // type 9.
        assertThrows(IllegalArgumentException.class, () -> graph.setType(9));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> graph.getDataAt(0));
        assertEquals("type 9 not implemented yet.", e.getMessage());
    }

    @Test
    public void olderGraphFillsItsBufferScaledAndDrawsTheExtremesInRealTime() {
        Graph graph = laidOut(new Graph(RuntimeEnvironment.getApplication()), 100, 100);
        graph.setValue(300);
        graph.setValue1digit(1.25);
        graph.setValue2digit(-1.25);
        assertEquals(300, graph.current_values[4]);
        assertEquals(12, graph.current_values[5]);
        assertEquals(-125, graph.current_values[14]);
        // Each call advances the counter by five, so three calls reach 15. 1.25 is stored as 12
        // (times ten, truncated) and -1.25 as -125 (times a hundred), and the 300 sample lifts
        // maxval to 500.
        assertEquals(500, graph.maxval);
        assertEquals(15, graph.counter);
        graph.setRealTimeMode(true);
        graph.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(300, graph.maxValAmp);
        assertEquals(-125, graph.minValAmp);
        // Eighteen more calls go past the 100-wide buffer, after which the test expects the
        // earlier 12 at the front and the newest 7 at the end.
        for (int i = 0; i < 18; i++) graph.setValue(7);
        assertEquals(12, graph.current_values[0]);
        assertEquals(7, graph.current_values[99]);
    }

    @Test
    public void olderGraphScalesOffsetSamplesAndWritesOnAfterShrinking() {
        Graph graph = laidOut(new Graph(RuntimeEnvironment.getApplication()), 100, 100);
        graph.setOffset(1000);
        graph.setValue1digit(0.0);
        // The offset is subtracted from each sample, so 0 - 1000 gives -1000, and maxval grows to
        // cover it.
        assertEquals(-1000, graph.current_values[0]);
        assertTrue(graph.maxval >= 1000);
        graph.setOffset(-4000);
        graph.setValue2digit(0.0);
        assertEquals(4000, graph.current_values[5]);
        assertTrue(graph.maxval >= 4000);
        graph.setOffset(0);
        for (int i = 0; i < 20; i++) graph.setValue(7);
        laidOut(graph, 50, 100);
        // After 20 more samples the view is shrunk to width 50, and the next sample is expected at
        // index 0.
        graph.setValue(9);
        assertEquals(9, graph.current_values[0]);
    }
}
