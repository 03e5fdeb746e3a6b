package alromex.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alromex.gui.GuiUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** A monitored task run by GuiUtil.executeBlocking. */
public class MonitoredExecutionTest {

    class Task extends MonitoredExecution implements PostExecution {
        final CountDownLatch done = new CountDownLatch(1);
        int progressAtStart = -1;
        int progressAfter = -1;
        boolean afterOnEdt;

        @Override
        public void run() {
            progressAtStart = getProgress();
            setPhase("counting");
            setProgress(500);
            checkCancel();
        }

        @Override
        public void runAfter() {
            progressAfter = getProgress();
            afterOnEdt = SwingUtilities.isEventDispatchThread();
            done.countDown();
        }
    }

    /** The run starts cleared, reports progress, and its second part runs in the event thread. */
    @Test
    public void runThenRunAfter() throws Exception {
        Task t = new Task();
        t.createMonitor(null);
        t.setProgress(7); // left from an earlier run
        GuiUtil.executeBlocking(null, t);
        assertTrue(t.done.await(10, TimeUnit.SECONDS));
        assertEquals(0, t.progressAtStart);
        assertEquals(500, t.progressAfter);
        assertTrue(t.afterOnEdt);
        assertFalse(t.isCancelled());
    }
}
