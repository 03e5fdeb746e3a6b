package alromex.gui;

/**
 * State of one source of start commands (command line, stdin, remote
 * hand-over). {@link Loader#processParam} keeps the current option and
 * counters here; {@link FrameManager} calls {@link #postLoadAction} when a
 * requested frame is loaded.
 */
public class CommandSource
{
    /** Number of frames requested since the last <TT>-open</TT> or <TT>-url</TT>. */
    int opened = 0;
    /** Add opened files to the history of recent files. */
    boolean history = true;
    /** Last dash option; bare arguments are files to open by default. */
    String lastCommand = "-open";
    /** Base directory for relative file names (null: current directory). */
    String currentDir = null;
    /** Allow reuse of the single-instance frame. */
    boolean useSingleInstance = false;

    /** Create a command source. */
    public CommandSource()
    {
    }

    /** Called after a frame has been created or reused for a request:
      * show and raise it.
      * @param f The loaded frame.
      */
    public void postLoadAction(TopFrame f)
    { GuiUtil.restoreFrame(f);
    }
}
