package alromex.gui.util;

import javax.swing.event.EventListenerList;

/**
 * Base class of objects that notify {@link SettingChangeListener}s
 * when their settings change.
 */
public class SettingChangeNotifier {

    /** Registered listeners; never shared between clones. */
    private EventListenerList listeners = new EventListenerList();

    /**
     * Add a listener.
     * @param l the listener
     */
    public void addSettingChangeListener(SettingChangeListener l) {
        listeners.add(SettingChangeListener.class, l);
    }

    /**
     * Remove a listener.
     * @param l the listener
     */
    public void removeSettingChangeListener(SettingChangeListener l) {
        listeners.remove(SettingChangeListener.class, l);
    }

    /**
     * Notify all listeners synchronously, in the order they were added.
     */
    protected void fireSettingChange() {
        SettingChangeListener[] all = listeners.getListeners(SettingChangeListener.class);
        if (all.length == 0) {
            return;
        }
        SettingChangeEvent e = new SettingChangeEvent(this);
        for (SettingChangeListener l : all) {
            l.settingChanged(e);
        }
    }

    /**
     * A copy starts without listeners.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        SettingChangeNotifier n = (SettingChangeNotifier) super.clone();
        n.listeners = new EventListenerList();
        return n;
    }
}
