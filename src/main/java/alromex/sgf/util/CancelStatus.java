package alromex.sgf.util;

/** Status of a long running task which can be cancelled and reports its progress.
 */
public interface CancelStatus {
  /** Stop the current thread (by throwing an unchecked error) if the task is cancelled. */
  void checkCancel();

  /** Test whether the task is cancelled. */
  boolean isCancelled();

  /** Set the name of the current phase of the task. */
  void setPhase(String phase);

  /** Set the progress, 0 - 999. */
  void setProgress(int progress);

  /** Get the progress, 0 - 999. */
  int getProgress();
}
