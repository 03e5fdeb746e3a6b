package alromex.gui.util;

import java.util.EventObject;

/**
 * Event sent to a {@link SettingChangeListener} when settings have changed.
 */
public class SettingChangeEvent extends EventObject {

    /**
     * Create the event.
     * @param source the object whose settings changed
     */
    public SettingChangeEvent(Object source) {
        super(source);
    }
}
