package alromex.gui.util;

import java.util.EventListener;

/**
 * Listener on changes of settings.
 */
public interface SettingChangeListener extends EventListener {

    /**
     * Called after settings have changed.
     * @param e the event; its source is the changed object
     */
    void settingChanged(SettingChangeEvent e);
}
