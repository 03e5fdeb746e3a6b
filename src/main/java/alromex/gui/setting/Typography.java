/*
 * Models one typography style: a file-info group holding name, GUID and default flag, plus one
 * settings group per layout area, keyed by area id. The constructor registers the info group and
 * then the area groups with the inherited settings file through addGroup and addGroups. Typed
 * getters look up a group by id and cast it to its concrete class. A static table maps some area
 * ids to a row index. clone copies every group, keeps the X and Y coordinate areas on one shared
 * group, registers the copies on the new object and gives it a fresh random GUID.
 */
package alromex.gui.setting;

import alromex.gui.util.SettingSet;
import alromex.util.Guid;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class Typography extends SettingsFile implements Cloneable {
    
    public static final String DEFAULT_FILENAME = "style_default.cfgx";
    public static final String DEFAULT_NAME = "Default style";
    
    /**
     * Matches the row indexes in areaToIndex below, which take the three values 0, 1 and 2.
     */
    public static final int AREA_ROWS = 3;
    
    /** Font constants */
    public static final int FONT_COUNT = 9;
    /**
     * Evaluates to 8, so it spans indexes 0 to 7 and leaves out FONT_COMMENT, which is index 8.
     */
    public static final int FONT_DIAGRAM_COUNT = FONT_COUNT - 1;
    public static final int FONT_NUMBER1    = 0;
    public static final int FONT_NUMBER10   = 1;
    public static final int FONT_NUMBER100  = 2;
    public static final int FONT_NUMBER200  = 3;
    public static final int FONT_LABEL      = 4;
    public static final int FONT_COORDINATE = 5;
    public static final int FONT_CAPTION    = 6;
    public static final int FONT_EXCEPTION  = 7;
    public static final int FONT_COMMENT    = 8;
  
    /**
     * Millimetres-to-points factor, 72 points per inch divided by 25.4 mm per inch; for example,
     * 10 mm times this gives about 28.35 points.
     */
    public static final float MM2PNT = 2.8346457F;
    
    /** Coordinates, labels, exception, caption, number... fonts */
    public static final String TYPO_FONT_COORDINATE   = "FONT_COORDINATE";
    public static final String TYPO_FONT_LABEL        = "FONT_LABEL";
    public static final String TYPO_FONT_EXCEPTION    = "FONT_EXCEPTION";
    public static final String TYPO_FONT_CAPTION      = "FONT_CAPTION";
    public static final String TYPO_FONT_NUMBER1      = "FONT_NUMBER_1";
    public static final String TYPO_FONT_NUMBER10     = "FONT_NUMBER_10";
    public static final String TYPO_FONT_NUMBER100    = "FONT_NUMBER_100";
    public static final String TYPO_FONT_NUMBER200    = "FONT_NUMBER_200";
    public static final String TYPO_FONT_COMMENT      = "FONT_COMMENT";
    public static final String TYPO_FONT_COMPRESS1    = "FONT_COMPRESS_1";
    public static final String TYPO_FONT_COMPRESS10   = "FONT_COMPRESS_10";
    public static final String TYPO_FONT_COMPRESS100  = "FONT_COMPRESS_100";
    public static final String TYPO_FONT_COMPRESS200  = "FONT_COMPRESS_200";
    public static final String TYPO_FONT_GROW_BLACK   = "FONT_GROW_BLACK";
    public static final String TYPO_FONT_GROW_WHITE   = "FONT_GROW_WHITE";
    /** Board colouring */
    public static final String TYPO_BOARD_COLOR       = "BOARD_COLOR";
    public static final String TYPO_COLOR_MARGIN      = "COLOR_MARGIN";
    public static final String TYPO_BW_MARGIN         = "BW_MARGIN";
    public static final String TYPO_COORD_HEIGHT      = "COORDINATE_HEIGHT";
    public static final String TYPO_COORD_WIDTH       = "COORDINATE_WIDTH";
    public static final String TYPO_BOARD_MARGIN_TOP   = "BOARD_MARGIN_TOP";
    public static final String TYPO_BOARD_MARGIN_BOTTOM= "BOARD_MARGIN_BOTTOM";
    public static final String TYPO_BOARD_MARGIN_LEFT  = "BOARD_MARGIN_LEFT";
    public static final String TYPO_BOARD_MARGIN_RIGHT = "BOARD_MARGIN_RIGHT";
    public static final String TYPO_MARGIN_MOVEREL_LEFT    = "MARGIN_MOVEREL_LEFT";
    public static final String TYPO_MARGIN_MOVEREL_RIGHT   = "MARGIN_MOVEREL_RIGHT";
    public static final String TYPO_MARGIN_MOVEREL_TOP     = "MARGIN_MOVEREL_TOP";
    public static final String TYPO_MARGIN_MOVEREL_BOTTOM  = "MARGIN_MOVEREL_BOTTOM";
    /** diagram */
    public static final String TYPO_MARGIN_TOP        = "MARGIN_TOP";
    public static final String TYPO_MARGIN_BOTTOM     = "MARGIN_BOTTOM";
    public static final String TYPO_MARGIN_LEFT       = "MARGIN_LEFT";
    public static final String TYPO_MARGIN_RIGHT      = "MARGIN_RIGHT";
    public static final String TYPO_MARGIN_LINEREL_TOP    = "MARGIN_REL_TOP";
    public static final String TYPO_MARGIN_LINEREL_BOTTOM = "MARGIN_REL_BOTTOM";
    public static final String TYPO_EXTRA_LINESPACING = "EXTRA_LINESPACE";
    public static final String TYPO_COMMENT_INDENT    = "COMMENT_INDENT";
    public static final String TYPO_COLUMN_MARGIN     = "COLUMN_MARGIN";
    
    public static final String TYPO_WHITE_CIRCLE      = "WHITE_CIRCLE";
    public static final String TYPO_VECTOR_LINE_WIDTH = "VECTOR_LINE_WIDTH";
    public static final String TYPO_BITMAP_LINE_WIDTH = "BITMAP_LINE_WIDTH";
    public static final String TYPO_VECTOR_BORDER_WIDTH = "VECTOR_BORDER_WIDTH";
    public static final String TYPO_BITMAP_BORDER_WIDTH = "BITMAP_BORDER_WIDTH";
    public static final String TYPO_VECTOR_WHITE_WIDTH = "VECTOR_WHITE_WIDTH";
    public static final String TYPO_BITMAP_WHITE_WIDTH = "BITMAP_WHITE_WIDTH";
    public static final String TYPO_VECTOR_HC_WIDTH = "VECTOR_HC_WIDTH";
    public static final String TYPO_BITMAP_HC_WIDTH = "BITMAP_HC_WIDTH";
    public static final String TYPO_VECTOR_SYMBOL_MULT = "VECTOR_SYMBOL_MULT";
    public static final String TYPO_BITMAP_SYMBOL_MULT = "BITMAP_SYMBOL_MULT";
    
    
    public static final String TYPO_GRP_LINE_SPACING = "GRP_LINE_SPACING";
    public static final String TYPO_GRP_FONTS = "GRP_FONTS";
    public static final String TYPO_GRP_BOARD_MARGIN = "GRP_BOARD_MARGINS";
    public static final String TYPO_GRP_GRAPHICS_VECTOR = "GRP_VECTOR_GRAPHICS";
    public static final String TYPO_GRP_GRAPHICS_BITMAP = "GRP_BITMAP_GRAPHICS";
    public static final String TYPO_GRP_BOARD_MISC = "GRP_BOARD_MISC";
    public static final String TYPO_DIAGRAM_LAYOUT = "DIAGRAM_LAYOUT";
    
    public static final String TYPO_FILEINFO = "TypographyFileInfo";
    public static final String TYPO_NAME = "Name";
    public static final String TYPO_GUID = "GUID";
    public static final String TYPO_DEFAULT = "Default";
    
    /**
     * Declared as HashMap but built as a LinkedHashMap, so iteration follows insertion order; the
     * constructor and clone both rely on that order when handing groups to addGroups.
     */
    private HashMap<String, SettingsGroup> areaSetting = new LinkedHashMap<String, SettingsGroup>(); 
    private SettingFileInfo info = new SettingFileInfo();
    
    /**
     * The SettingSet describing the three entries is static and shared by every instance, while
     * each instance keeps its current values in its own array.
     */
    public static class SettingFileInfo extends SettingsGroup {
        protected static SettingSet settings = new SettingSet(new SettingDescription[] {
           /*  0 */ new SettingDescription.StringNormal(TYPO_NAME, DEFAULT_NAME),
           /*  1 */ new SettingDescription.GuidSetting (TYPO_GUID),
           /*  2 */ new SettingDescription.BooleanNormal(TYPO_DEFAULT, false),
        });
        
        /**
         * Starts from the shared set's defaults, which gives the name DEFAULT_NAME and a default
         * flag of false; getSettingValues hands this array to the inherited value accessors.
         */
        Object [] values = settings.getDefaultValues();
        
        public String getId() {
            return TYPO_FILEINFO;
        }
        public SettingSet getSettings() {
            return settings;
        }
    
        protected Object[] getSettingValues() {
            return values;
        }
    
        public String getName() {
            return (String)getSettingValue(TYPO_NAME);
        }
        public void setName(String n) {
            setSettingValue(TYPO_NAME, n);
        }
        public Guid getGUID() {
            return (Guid)getSettingValue(TYPO_GUID);
        }
        public void setGUID(Guid guid) {
            setSettingValue(TYPO_GUID, guid);
        }
        public boolean isDefault() {
            // The stored value is cast to Boolean and unboxed, so it must hold a non-null Boolean.
            return ((Boolean)getSettingValue(TYPO_DEFAULT)).booleanValue();
        }
        public void setDefault(boolean d) {
            setSettingValue(TYPO_DEFAULT, Boolean.valueOf(d));
        }
    }
    
    /**
     * The board and both coordinate areas share row 0, the title is row 1 and the exception area
     * is row 2; the diagram, comment and page areas have no entry.
     */
    private static final Map<String, Integer> areaToIndex = new HashMap<String, Integer>();
    static {
        areaToIndex.put("AREA_BOARD", 0);
        areaToIndex.put("AREA_YCOORD", 0);
        areaToIndex.put("AREA_XCOORD", 0);
        areaToIndex.put("AREA_TITLE", 1);
        areaToIndex.put("AREA_EXCEPTION", 2);
    }
    
    /**
     * Returns -1 for ids that are not in the table, including null, because HashMap.get returns
     * null for both; for example, "AREA_TITLE" gives 1 and "AREA_PAGE" gives -1.
     */
    public static int getAreaToIndex(String area) {
        Integer inx = areaToIndex.get(area);
        if (inx != null) {
            return inx.intValue();
        }
        return -1;
    }
    
    public Typography() {
        // The info group is registered before the area groups, so it comes first in the
        // registration order.
        addGroup(info);
        areaSetting.put("AREA_BOARD", new TypoBoardSettings());
        areaSetting.put("AREA_EXCEPTION", new TypoExceptionSettings());
        areaSetting.put("AREA_TITLE", new TypoTitleSettings());
        // both coordinate areas share one settings group
	TypoCoordSettings coord = new TypoCoordSettings();
        areaSetting.put("AREA_XCOORD", coord);
        areaSetting.put("AREA_YCOORD", coord);
        areaSetting.put("AREA_DIAGRAM", new TypoDiagramSettings());
        areaSetting.put("AREA_COMMENT", new TypoCommentSettings());
        areaSetting.put("AREA_PAGE", new TypoPageSettings());
              
        // The shared coordinate instance appears under two keys, and equals always treats an
        // object as equal to itself, so the set holds it once: seven map entries become six
        // groups, still in insertion order.
        LinkedHashSet<SettingsGroup> vals = new LinkedHashSet<SettingsGroup>(areaSetting.values());
        addGroups(vals);
    }
        
    /**
     * Returns null for an id that was never put in the map; the typed getters below cast whatever
     * this returns.
     */
    public SettingsGroup getAreaSettings(String id) {
        return areaSetting.get(id);
    }
    
    public TypoBoardSettings getBoardAreaSettings() {
        return (TypoBoardSettings)getAreaSettings("AREA_BOARD");
    }
    public TypoExceptionSettings getExceptionAreaSettings() {
        return (TypoExceptionSettings)getAreaSettings("AREA_EXCEPTION");
    }
    public TypoTitleSettings getTitleAreaSettings() {
        return (TypoTitleSettings)getAreaSettings("AREA_TITLE");
    }
    /**
     * This getter and getYCoordAreaSettings return the same object, so a change made through one
     * is visible through the other.
     */
    public TypoCoordSettings getXCoordAreaSettings() {
        return (TypoCoordSettings)getAreaSettings("AREA_XCOORD");
    }
    public TypoCoordSettings getYCoordAreaSettings() {
        return (TypoCoordSettings)getAreaSettings("AREA_YCOORD");
    }
    public TypoCommentSettings getCommentSettings() {
        return (TypoCommentSettings)getAreaSettings("AREA_COMMENT");
    }	
    public TypoPageSettings getPageSettings() {
        return (TypoPageSettings)getAreaSettings("AREA_PAGE");
    }	
    public TypoDiagramSettings getDiagramSettings() {
        return (TypoDiagramSettings)getAreaSettings("AREA_DIAGRAM");
    }	
    
    /**
     * Name, GUID and default flag live in the info group rather than in fields of this class, so
     * cloning info carries them over.
     */
    public String getName() {
        return info.getName();
    }
    public void setName(String name) {
        info.setName(name);
    }
    public Guid getGUID() {
        return info.getGUID();
    }
    public void setGUID(Guid guid) {
        info.setGUID(guid);
    }
    public boolean isDefault() {
        return info.isDefault();
    }
    public void setDefault(boolean d) {
        info.setDefault(d);
    }
    
    public String toString() {
        return getName();
    }
    /**
     * super.clone copies fields shallowly, so info and areaSetting would still point at the
     * original's objects; both are replaced before the copy is returned.
     */
    public Object clone() {
        try {
            Typography t =(Typography)super.clone();
            t.info = (SettingFileInfo)info.clone();
            t.areaSetting = new LinkedHashMap<String, SettingsGroup>();
            // Keyed by object identity, so the coordinate group reached through both AREA_XCOORD
            // and AREA_YCOORD is cloned once and both keys receive that same copy.
            IdentityHashMap<SettingsGroup, SettingsGroup> copies = new IdentityHashMap<SettingsGroup, SettingsGroup>();
            for(Map.Entry<String, SettingsGroup> e : areaSetting.entrySet()) {
                SettingsGroup c = copies.get(e.getValue()); // keep the shared coordinate group shared
                if (c == null) {
                    c = (SettingsGroup)e.getValue().clone();
                    copies.put(e.getValue(), c);
                }
                t.areaSetting.put(e.getKey(), c);
            }        
            // The copied groups are registered on t in the same order as the constructor uses,
            // with info first and then the distinct area groups.
            t.addGroup(t.info);
            t.addGroups(new LinkedHashSet<SettingsGroup>(t.areaSetting.values()));

            // Name and default flag are copied unchanged, but each clone gets a new random GUID,
            // so it can be told apart from its source.
            t.info.setGUID(Guid.getNewRandom());
            return t;
        }catch(CloneNotSupportedException ex) {
            // If the cloning fails with CloneNotSupportedException, the caller receives null
            // rather than an exception.
            return null;
        }
    }
}
