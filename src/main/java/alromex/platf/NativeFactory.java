package alromex.platf;

import alromex.gui.TopFrame;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Access to platform dependent behaviour. This is the plain cross-platform
 * version: no native code, defaults that suit every system.
 */
public class NativeFactory
{
    /** Platform utility in use. */
    private static NativeUtil nativeUtil = new NativeUtil();

    /**
     * Platform dependent options.
     */
    public static class NativeUtil
    {
        /** Check whether an empty main window is opened when no file is given.
          * @return True: open an empty game.
          */
        public boolean createEmptyFrame()
        { return true;
        }

        /** Check whether menus show mnemonics.
          * @return True: use mnemonics.
          */
        public boolean useMenuMnemonic()
        { return true;
        }
    }

    /** Get the platform utility.
      * @return The platform utility.
      */
    public static NativeUtil getNativeUtil()
    { return nativeUtil;
    }

    /** Publish the open windows and the ids of opened files to the platform
      * (e.g. for a dock menu). Nothing to do on a plain system.
      * @param windows All top level windows.
      * @param openIds Open ids of the main windows.
      */
    public static void updateMainFrames(ArrayList<Window> windows, HashMap<String, TopFrame> openIds)
    {
    }

    /** Check whether a platform workaround is on. Workarounds are named in the
      * comma separated system property <TT>alromex.workaround</TT>,
      * e.g. <TT>-Dalromex.workaround=nopointer</TT> (no custom cursors).
      * @param name Name of the workaround.
      * @return True if the workaround is on.
      */
    public static boolean useWorkaround(String name)
    { String list = System.getProperty("alromex.workaround", "");
      for (String w : list.split(","))
      { if (w.trim().equalsIgnoreCase(name))
        { return true;
        }
      }
      return false;
    }
}
