/*
 * Adds a file number to the file-level counters; it rises as each new file is started, and the
 * combine-counts flag is only stored here.
 */
package alromex.sgf.view;

import alromex.sgf.SGFFile;

/**
 * Keeps all file and game level counts until a new file is started.
 *
 */
public class DiagramCounters extends DiagramFileCounters {
    private SGFFile currentFile;
    private int fileNro = 0;
    private boolean combineCounts;

    /**
     * Copies only the game number and start values; the file number and current file are kept.
     */
    public void setCounters(DiagramFileCounters counters) {
        gameNro = counters.getGameNro();
        mainStart = counters.getMainStart();
        varStart = counters.getVarStart();
    }

    public void startFile(SGFFile file) {
        super.resetAll();
        // The first file after a reset stays number 0, and each later file adds one.
        if (currentFile != null) {
            fileNro++;
        }
        currentFile = file;
    }

    @Override
    public void resetAll() {
        super.resetAll();
        fileNro = 0;
        currentFile = null;
    }

    public boolean isCombineCounts() {
        return combineCounts;
    }

    public void setCombineCounts(boolean combineCounts) {
        this.combineCounts = combineCounts;
    }

    public int getFileNro() {
        return fileNro;
    }
}
