package alromex.gui.util;

import alromex.gui.Utilities;
import alromex.sgf.util.CancelStatus;

import java.awt.Component;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Background task that shows its progress in a <code>ProgressMonitor</code>
 * and can be cancelled from it. The progress runs from 0 to
 * 999.
 */
public abstract class MonitoredExecution implements Runnable, CancelStatus {
    private static final int PROGRESS_MAX = 999;

    private volatile ProgressMonitor monitor;
    private volatile boolean cancelled;
    private volatile int progress;

    /**
     * Create the progress monitor shown over the component, unless one
     * exists already.
     * @param comp parent component of the monitor, may be null
     */
    public synchronized void createMonitor(Component comp) {
        if (monitor == null) {
            String title = Utilities.getString("PROGRESS_TITLE");
            monitor = new ProgressMonitor(comp, title, "", 0, PROGRESS_MAX + 1);
            monitor.setMillisToDecideToPopup(200);
            monitor.setMillisToPopup(500);
        }
    }

    /**
     * Get the progress monitor.
     * @return the monitor, or null before {@link #createMonitor}
     */
    public ProgressMonitor getMonitor() {
        return monitor;
    }

    /**
     * Prepare a new run: reset progress and cancel state and drop the
     * monitor of an earlier run.
     */
    public synchronized void clear() {
        cancelled = false;
        progress = 0;
        final ProgressMonitor old = monitor;
        monitor = null;
        if (old != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    old.close();
                }
            });
        }
    }

    @Override
    public boolean isCancelled() {
        ProgressMonitor m = monitor;
        if (m != null && m.isCanceled()) {
            cancelled = true;
        }
        return cancelled;
    }

    @Override
    public void checkCancel() {
        if (isCancelled()) {
            throw new ThreadDeath();
        }
    }

    @Override
    public void setPhase(final String phase) {
        final ProgressMonitor m = monitor;
        if (m != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    m.setNote(phase);
                }
            });
        }
    }

    @Override
    public void setProgress(final int p) {
        progress = p;
        final ProgressMonitor m = monitor;
        if (m != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    m.setProgress(Math.min(p, PROGRESS_MAX));
                }
            });
        }
    }

    @Override
    public int getProgress() {
        return progress;
    }
}
