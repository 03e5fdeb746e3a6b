package alromex.gui.util;

/**
 * A task run in the background that has a second part to be run in the
 * Swing event thread once the background part is done
 * (see <code>GuiUtil.executeBlocking</code>).
 */
public interface PostExecution extends Runnable {

    /**
     * Run in the Swing event thread after {@link #run()} finished.
     */
    void runAfter();
}
