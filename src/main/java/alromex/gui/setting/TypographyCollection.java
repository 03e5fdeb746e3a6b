package alromex.gui.setting;

import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingChangeNotifier;
import alromex.sgf.SGFUtil;
import alromex.util.Guid;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

public class TypographyCollection extends SettingChangeNotifier {

    private File collectionDir;
    private Typography defaultTypo;
    private LinkedHashMap<Guid, Typography> typoList = new LinkedHashMap<Guid, Typography>();
    private final PropertyChangeSupport propertyChange = new PropertyChangeSupport(this);
    
    /** Saves all styles on any change once the collection was loaded from a directory. */
    private final SettingChangeListener saver = new SettingChangeListener() {
        public void settingChanged(SettingChangeEvent e) {
            if (collectionDir == null) {
                return;
            }
            try {
                save();
            } catch (IOException ex) {
                SGFUtil.logWarning("Error saving styles", ex);
            }
        }
    };
    
    private static TypographyCollection typoColl = new TypographyCollection();
    
    public static TypographyCollection getDefaultCollection() {
        return typoColl;
    }
    public static Typography getDefault() {
        return getDefaultCollection().getDefaultTypography();
    }

    TypographyCollection() {
        // Registered before initDefault so the change fired there reaches the saver, which returns
        // while collectionDir is null.
        addSettingChangeListener(saver);
        initDefault();
    }
    
    private synchronized void initDefault() {
        typoList.clear();
        Typography t = new Typography();
        addTypo(t);
        changeDefault(t);
    }
    
    public Typography getFirstTypography() {
        // Throws NoSuchElementException when the list is empty.
        return typoList.values().iterator().next();
    }
    
    private void changeDefault(Typography t) {
        assert t == null || typoList.containsValue(t);
        
        Typography old = defaultTypo;
        defaultTypo = t;
        // Clearing the old flag first leaves at most one style flagged; a null t only clears it.
        if (old != null) {
            old.setDefault(false);
        }
        if (defaultTypo != null) {
            if (typoList.size() == 0) {
                initDefault();
            }
            defaultTypo.setDefault(true);
        }
        fireSettingChange();
    }

    public Typography getDefaultTypography() {
        if (defaultTypo == null)
            setDefaultTypography(getFirstTypography());
        return defaultTypo;
    }
    public void setDefaultTypography(Typography t) {
        changeDefault(t);
    }

    public Collection<Typography> getTypographyCollection() {
        return Collections.unmodifiableCollection(typoList.values());
    }

    public void deleteTypography(Typography t) {
        // The first style is the one saved as DEFAULT_FILENAME and is never deleted.
        if (t == getFirstTypography()) {
            return;
        }
        if(t == defaultTypo) {
            changeDefault(getFirstTypography());
        }
        // Styles after the removed one move down one file number at the next save.
        typoList.remove(t.getGUID());
        t.removeSettingChangeListener(saver);
        fireSettingChange();
    }

    private void addTypo(Typography t) {
        if(!t.getGUID().isDefined()) {
            t.setGUID(Guid.getNewRandom());
        }
        // A GUID already taken by another style is replaced with a random one, so a copy is added
        // alongside instead of replacing.
        Typography old = typoList.get(t.getGUID());
        if (old == t) {
            return;
        } else if (old != null) {
            t.setGUID(Guid.getNewRandom());
        }
        if (typoList.containsValue(t)) {
            return;
        }

        typoList.put(t.getGUID(), t);
        t.addSettingChangeListener(saver);
        // Only the first default-flagged style added becomes default; later flags are cleared.
        if (t.isDefault()) {
            if (defaultTypo == null) {
                changeDefault(t);
            } else {
                t.setDefault(false);
            }
        }
    }
    public void addTypography(Typography t) {
        if (typoList.containsValue(t)) {
            return;
        }
        addTypo(t);
        fireSettingChange();
    }
    
    public void loadFromDir(File dir) throws IOException {
        // After a failed read collectionDir stays null, so saving remains off.
        this.collectionDir = null; // no saving while loading
        typoList.clear();
        setDefaultTypography(null);
        // Index 0 reads DEFAULT_FILENAME, then style_nro_1, style_nro_2 and so on; the first
        // missing numbered file ends loading, so files after a gap are ignored.
        for(int inx = 0;; ++inx) {
            File sf = new File(dir,
                        (inx == 0)
                            ? Typography.DEFAULT_FILENAME
                            : "style_nro_" + inx
                        );
             
            boolean fileOk = sf.exists();
            if (inx > 0 && !fileOk) {
                if (defaultTypo == null) {
                    changeDefault(getFirstTypography());
                }
                this.collectionDir = dir;
                // With collectionDir now set, this change makes the saver rewrite every file.
                fireSettingChange();
                return;
            }
            Typography t = new Typography();
            // A missing default file still yields a fresh style at index 0, so the list is never
            // left empty.
            if(fileOk) {
                try {
                    t.read(sf);
                } catch (IOException e) {
                    if (typoList.isEmpty()) {
                        initDefault(); // a default style, still not saved over the unread files
                    }
                    throw e;
                }
            }
            addTypo(t);
        }
    }
    
    public void save() throws IOException {
        ArrayList<Typography> all = new ArrayList<Typography>(getTypographyCollection());
        for(int inx = 0;; ++inx) {
            File sf = new File(collectionDir, 
                            (inx == 0)
                                ? Typography.DEFAULT_FILENAME : 
                                   ("style_nro_" + inx)
                    );
            if (inx < all.size()) {
                all.get(inx).save(sf);                
            } else {
                // Leftover numbered files are deleted up to the first missing one: with 3 styles
                // and 5 old files, style_nro_3 and style_nro_4 go.
                if (!sf.exists()) {
                    break;
                }
                sf.delete();
            }
        }
    }
}
