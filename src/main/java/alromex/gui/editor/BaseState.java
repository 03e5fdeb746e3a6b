package alromex.gui.editor;

import alromex.gui.GuiUtil;
import alromex.sgf.SGFUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Last used options of a dialog or wizard. Subclasses hold the options in
 * fields; a state is stored by serialization in the configuration
 * directory, in file <code>&lt;storage name&gt;_&lt;name&gt;.state</code>.
 */
public abstract class BaseState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Storage name of the state class, e.g. "Print".
     * @return name used in the file name
     */
    protected abstract String getStorageName();

    private File getStateFile(String name) {
        return new File(GuiUtil.getConfDir(), getStorageName() + "_" + name + ".state");
    }

    /**
     * Load the state stored under a name.
     * @param name state name, e.g. "Dialog"
     * @return stored state of this class, or null if none is stored or it cannot be read
     */
    public BaseState loadNewState(String name) {
        File f = getStateFile(name);
        if (!f.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            Object o = in.readObject();
            return getClass().isInstance(o) ? (BaseState) o : null;
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            SGFUtil.logWarning("cannot read state " + f, e);
            return null;
        }
    }

    /**
     * Store this state under a name.
     * @param name state name, e.g. "Dialog"
     */
    public void saveState(String name) {
        File f = getStateFile(name);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(this);
        } catch (IOException e) {
            SGFUtil.logWarning("cannot write state " + f, e);
        }
    }
}
