/*
 * Describes one typed setting: its internal name, value type, default, optional range, fallback
 * and visibility level, plus how its value is shown, edited and stored. Stored values pass through
 * arrayToValue and valueToArray as lists of plain objects, and the nested subclasses override
 * these for fonts, GUIDs, locales, colours and hidden lists. Localized names and tool-tips are
 * looked up lazily from a resource bundle under keys built from the name. getDefValue hands out
 * copies made by makeCopy, which subclasses with mutable values override. toValue parses text for
 * the four simple types and clamps the result into the min/max range.
 */
package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.FontChooser;
import alromex.util.Guid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
     * Description of a variable type to be used with <code>Settings</code>,
     * such as how the user can edit it and what the named parameters are
     * called.
     *
     */
    public class SettingDescription<T> {
        /**
         * Base of the resource keys "STYLES_" + name and "STYLES_" + name + "_TT" used by the
         * localized lookups.
         */
        private String name;
        /**
         * Cached results of the localized lookups; null means the lookup has not yet given a
         * value.
         */
        private String localName;
        private String tooltip;
        /**
         * Null only for descriptions built through the one-argument constructor, such as
         * Separator.
         */
        private final Class<T> type;
        ///\invariant defValue is an instance of type
        private T defValue;
        /**
         * Compared against candidate values in toValue and cast to the value type when a value is
         * clamped.
         */
        private Comparable<T> minValue;
        private Comparable<T> maxValue;
        /**
         * Only stored and returned here.
         */
        private SettingDescription<T> fallback;

        /**
         * Group label with no value: built through the one-argument constructor, so its type and
         * default are null, and it is neither editable nor given an editing dialog.
         */
        public static class Separator extends SettingDescription {
            public Separator(String text) {
                super(text);
                visibility = V_BASIC;
            }

            @Override
            public boolean isEditable() {return false;}
            @Override
            public boolean isGroup() {return true;}
            @Override
            public boolean isEditingDialog() {return false;}
        }
        
        /**
         * Font setting whose stored and displayed size is either an absolute point size or, when
         * absolute is false, a relative value in which 10 points reads as 100%.
         */
        public static class FontSetting extends SettingDescription<Font> {
            protected boolean absolute;
            
            public FontSetting(String n, Font d, boolean abs) {
                super(n, Font.class, d);
                absolute = abs;
                visibility = V_BASIC;
            }
            
            @Override
            public Font makeCopy(Font val) {
                // Builds a new Font from the attributes, so each caller of getDefValue gets its
                // own instance.
                return new Font(val.getAttributes());
            }

            @Override
            public BaseDialog getEditingDialog(Component parent) {
                final FontChooser fontChooser = new FontChooser();
                // The dialog ignores the value passed in and returns whatever the font chooser
                // currently has selected.
                BaseDialog dialog = new BaseDialog(JOptionPane.getFrameForComponent(parent), fontChooser) {
                    @Override
                    public Object applyToValue(Object val) {
                        return fontChooser.getFontSelection();
                    };
                };
                dialog.setShowReset(true);
                // The chooser is told the same absolute flag that tableValue and the list
                // conversions use, so its sizes match the stored form.
                fontChooser.setAbsoluteSize(absolute);
                return dialog;
            }

            ///\implements SettingDescription
            @Override
            public Object tableValue(Font val) {
                // In relative mode the size is scaled by ten and given a percent sign, so a
                // 12-point font shows as "<name>; 120.0%"; in absolute mode it shows as "<name>;
                // 12.0".
                if (val == null) return "";
                else return
                        val.getFontName(Locale.getDefault()) +
                        "; " +
                        (absolute?
                            val.getSize2D():
                            (val.getSize2D()*10) + "%");
            }

            ///\implements SettingDescription
            @Override
            public boolean isEditingDialog() {
                return true;
            }
            
            /**
             * ArrayList is
             * <order>
             *  0: font name
             *  1: (optional) size
             * </order>
             */
            @Override
            public Font arrayToValue(List<? extends Object> s) {
                // An empty list gives null, while a present but empty name gives the default.
                if (s.isEmpty()) return null;
                String name = s.get(0).toString();
                if (name.length() == 0) return getDefValue();
                // Used when no size element is given or it is not a Number; this 10 is not divided
                // by ten, even in relative mode.
                double size = 10.0;
                if (s.size() > 1) {
                    if (s.get(1) instanceof Number) {
                        size = ((Number)(s.get(1))).doubleValue();
                        // Relative sizes are stored times ten, so a stored 120 becomes a 12-point
                        // font.
                        if (!absolute) size = size/10;
                    }
                }
                Font f = new Font(name, Font.PLAIN, 10).deriveFont((float)size);
                // The font name must match the face name of the created font, which is what
                // valueToArray writes, otherwise the default font is used.
                if (!f.getFontName().equals(name)) f = getDefValue();
                return f;
            }

            @Override
            public List<Object> valueToArray(Font val) {
                if (val == null) return null;
                ArrayList<Object> res = new ArrayList<Object>();
                res.add(val.getFontName());
                // Inverse of arrayToValue: in relative mode a 12-point font is written as 120.
                res.add(val.getSize2D()*(absolute?1:10));
                return res;
            }
            
        }

        /**
         * Generates and stores GUID identifiers.
         */
        public static class GuidSetting extends SettingDescription<Guid> {
            protected boolean absolute;
            
            public GuidSetting(String n) {
                super(n, Guid.class, new Guid());
                //no way you can expect to edit this one
                visibility = V_HIDDEN;
            }
            
     
            @Override
            public Guid arrayToValue(List<? extends Object> s) {
                // An empty list gives null, an empty string gives a copy of the default, and any
                // other text goes through Guid.parse.
                if (s.isEmpty()) return null;
                String txt = s.get(0).toString();
                if (txt.length() == 0) return getDefValue();
                return Guid.parse(txt);
                
            }

            @Override
            public List<Object> valueToArray(Guid val) {
                if (val == null) return null;
                List<Object> l = new ArrayList<>();
                // Stored as its text form, which arrayToValue reads back with Guid.parse.
                l.add(val.toString());
                return l;
            }
            
        }

        /**
         * Describe a locale value in a way that can be saved in a file.
         */
        public static class LocaleSetting extends SettingDescription<Locale> {
            /**
             * The default is null, so getDefValue and isDefaultValue work with a null locale.
             */
            public LocaleSetting(String n) {
                super(n, Locale.class, null);
                visibility = V_BASIC;
            }
            
            @Override
            public Locale arrayToValue(List<? extends Object> s) {
                int len = s.size();
                if (len == 0) return null;
                String lang = s.get(0).toString();
                if (lang.length() == 0) return null;
                // The element count picks the constructor: ["en"] gives a language-only locale,
                // ["en", "US"] adds a country, and a third element is the variant; elements after
                // the third are ignored.
                switch (len) {
                    case 1: return new Locale(lang);
                    case 2: return new Locale(lang, s.get(1).toString());
                    default:return new Locale(lang, s.get(1).toString(), s.get(2).toString());
                }
            }

            @Override
            public List<Object> valueToArray(Locale val) {
                if (val == null) return null;
                List<Object> l = new ArrayList<>();
                // Locale returns empty strings for an absent country or variant, so a locale made
                // from "en" alone is written as ["en", "", ""], which arrayToValue reads back
                // through its three-element case.
                l.add(val.getLanguage());
                String c = val.getCountry();
                if (c == null) return l;
                l.add(c);
                String v = val.getVariant();
                if (v == null) return l;
                l.add(v);
                return l;
            }
            
        }

        /**
         * Colour stored as one integer holding only the RGB part; any alpha is lost on the way
         * through storage.
         */
        public static class ColorSetting extends SettingDescription<Color> {
            public ColorSetting(String n, Color d) {
                super(n, Color.class, d);

                //a color chooser should exist
                visibility = V_BASIC;
            }

            ///\implements SettingDescription
            @Override
            public boolean isEditingDialog() {
                return true;
            }

            @Override
            public Color arrayToValue(List<? extends Object> s) {
                //assume a list with one value, as integer
                if (s.isEmpty() || !(s.get(0) instanceof Number))
                    return null;
                // hasalpha false makes the result opaque whatever the upper bits of the stored
                // number hold.
                return new Color(((Number)(s.get(0))).intValue(), false);
            }

            @Override
            public List<Object> valueToArray(Color val) {
                if (val == null) return null;
                List<Object> l = new ArrayList<>();
                // Masking keeps the low 24 bits, so opaque red (getRGB 0xFFFF0000) is stored as
                // 0xFF0000, which is 16711680.
                l.add(0xffffff & val.getRGB());
                return l;
            }

            @Override
            public Object tableValue(Color val) {
                // Returns the Color object itself instead of its text, unlike the base tableValue.
                return val;
            }

            @Override
            public BaseDialog getEditingDialog(Component parent) {
                final BoardColorPanel colorDialog = new BoardColorPanel();
                BaseDialog dialog = new BaseDialog(JOptionPane.getFrameForComponent(parent), colorDialog) {
                    @Override
                    public Object applyToValue(Object val) {
                        // The panel's own applyToValue supplies the chosen colour; the value
                        // passed to the dialog is not used.
                        return colorDialog.applyToValue(null);
                    };
                };
                dialog.setShowReset(true);
                return dialog;
            }
            
        }
        
        /**
         * Hidden setting for a permutation of the indices 0..n-1.
         */
        public static class PermutationHidden extends ArrayHidden<Integer> {

            public PermutationHidden(String n, int s) {
                super(n, Integer.class, getDefault(s));

                visibility = V_HIDDEN;
            }
            
            private static ArrayList getDefault(int s) {
                // For s = 3 the default is [0, 1, 2], whose size also fixes the only length
                // arrayToValue accepts.
                ArrayList<Integer> def = new ArrayList<>(s);
                for (int ct = 0; ct < s; ct++) {
                    def.add(ct);
                }
                return def;
            }

            @Override
            public ArrayList arrayToValue(List<? extends Object> s) {
                //only accept an array of the default length with integer indices in range
                Object[] val = s.toArray();
                int len = val.length;
                // With a default of length 3, [2, 0, 1] is accepted, while [0, 1] or [0, 3, 1]
                // give the identity default.
                if (len != getDefValue().size()) return getDefValue();
                ArrayList<Integer> res = new ArrayList<>();
                for (int ct = 0; ct < val.length; ct++) {
                    // Only Integer elements pass, so a Long or Double index rejects the whole
                    // list.
                    if (!(val[ct] instanceof Integer)) return getDefValue();
                    int v = ((Number)val[ct]).intValue();
                    if (v < 0 || v >= len) return getDefValue();
                    res.add(v);
                }
                return res;
            }
            
        }
        /**
         * Arbitrary array of hidden items 
         */
        public static class ArrayHidden<B> extends SettingDescription<ArrayList> {
            private final Class<B> baseClass;

            public ArrayHidden(String n, Class<B> base) {
                this(n, base, new ArrayList());
            }
            public ArrayHidden(String n, Class<B> base, ArrayList d) {
                super(n, ArrayList.class, d);
                baseClass = base;
                visibility = V_HIDDEN;
            }

            @Override
            public ArrayList arrayToValue(List<? extends Object> s) {
                Object[] val = s.toArray();
                ArrayList<B> res = new ArrayList<>();
                for (int ct = 0; ct < val.length; ct++) {
                    // One element of another class makes the whole list fall back to a copy of the
                    // default instead of dropping that element.
                    if (!baseClass.isAssignableFrom(val[ct].getClass()))
                        return getDefValue();
                    res.add(baseClass.cast(val[ct]));
                }
                return res;
            }

            @Override
            public List<Object> valueToArray(ArrayList val) {
                // Copies the elements into a new list, so the stored list and the value do not
                // share the same list object.
                ArrayList<Object> res = new ArrayList<>();
                for (int ct = 0; ct < val.size(); ct++) {
                    res.add(val.get(ct));
                }
                return res;
            }

            @Override
            public ArrayList makeCopy(ArrayList val) {
                // ArrayList.clone is shallow: the copy is a new list holding the same element
                // objects.
                return getType().cast(val.clone());
            }
        }
        /**
         * Hidden list of integers; non-numeric entries are skipped.
         */
        public static class GUIDHidden extends ArrayHidden<Integer> {

            public GUIDHidden(String n) {
                super(n, Integer.class);
            }

            @Override
            public ArrayList arrayToValue(List<? extends Object> s) {
                Object[] val = s.toArray();
                ArrayList<Integer> res = new ArrayList<>();
                for (int ct = 0; ct < val.length; ct++) {
                    if (val[ct] instanceof Number) {
                        int v = ((Number)val[ct]).intValue();
                        res.add(v);
                    }
                }
                return res;
            }
            
        }
        /**
         * The range given here is checked at construction by the assertions of the five-argument
         * constructor and enforced by toValue.
         */
        public static class IntegerNormal extends SettingDescription<Integer> {
            public IntegerNormal(String n, Integer d, Integer min, Integer max) {
                super(n, Integer.class, d, min, max);
                visibility = V_NORM;
            }
        }
        public static class DoubleNormal extends SettingDescription<Double> {
            public DoubleNormal(String n, Double d, Double min, Double max) {
                super(n, Double.class, d, min, max);
                visibility = V_NORM;
            }
        }
        /**
         * Same as DoubleNormal but raised to basic visibility after the parent constructor has set
         * V_NORM.
         */
        public static class DoubleBasic extends DoubleNormal {
            public DoubleBasic(String n, Double d, Double min,Double max) {
                super(n, d, min, max);
                visibility = V_BASIC;
            }
        }
        public static class DoubleAdv extends DoubleNormal {
            public DoubleAdv(String n, Double d, Double min,Double max) {
                super(n, d, min, max);
                visibility = V_ADV;
            }
        }
        public static class BooleanNormal extends SettingDescription<Boolean> {
            public BooleanNormal(String n, Boolean d) {
                super(n, Boolean.class, d);
                visibility = V_NORM;
            }
        }
        public static class BooleanAdv extends BooleanNormal {
            public BooleanAdv(String n, Boolean d) {
                super(n, d);
                visibility = V_ADV;
            }
        }
        public static class StringNormal extends SettingDescription<String> {
            public StringNormal(String n, String d) {
                super(n, String.class, d);
                visibility = V_NORM;
            }
        }
            
        
        /**
         * Visibility levels, from settings shown to every user to settings never shown; subclasses
         * set visibility after calling the parent constructor.
         */
        public static final int V_BASIC=0;
        public static final int V_NORM=1;
        public static final int V_ADV=2;
        public static final int V_HIDDEN=3;
        protected int visibility=V_NORM;
        
        /**
         * Leaves type and default null, so getType, getDefValue and toValue are not usable on such
         * descriptions.
         */
        protected SettingDescription(String n) {
            name = n;
            type = null;
        }
        
        protected SettingDescription(String n, Class<T> t, T d) {
            name = n;
            this.type = t;
            defValue = d;
            assert type != null;
            assert name != null;
            // These checks only run when assertions are enabled.
            assert defValue == null || t.isAssignableFrom(d.getClass());
        }
        /**
         * Comparable values to set a range of allowed values.
         */
        protected SettingDescription(String n, Class<T> t, T d, Comparable<T> min, Comparable<T> max) {
            name = n;
            this.type = t;
            defValue = d;
            minValue = min;
            maxValue = max;
            assert type != null;
            assert name != null;
            assert defValue == null || t.isAssignableFrom(d.getClass());
            // The range must be strictly increasing, and the default must lie inside it with both
            // ends included.
            assert minValue == null || maxValue == null || minValue.compareTo(type.cast(maxValue)) < 0;
            assert minValue == null || minValue.compareTo(defValue) <= 0;
            assert maxValue == null || maxValue.compareTo(defValue) >= 0;
        }

        protected T makeCopy(T val) {
            // The base returns the same instance, so subclasses whose values can change must
            // override this, as FontSetting and ArrayHidden do.
            return val;
        }
        
        
        public int getVisibility() { return visibility; }
    
    
        // defaults for the group/editable harmonies:
        // normal settings are individually editable.
        
        public boolean isEditable() {
            return true;
        }
        // if it's a group label, it acts as an object's name in the EditSettings
        // table, and should have no value.
        public boolean isGroup() {
            return false;
        }
    
    /**
     * Internal name of the setting, also used to look up its localized texts.
     * @return 
     */
        public String getName() {
            return name;
        }
    
    /**
     * Localized name of the value, to display to the user.
     * @return 
     */
        public String getLocalizedName() {
            if (localName == null) {
                // If the bundle gives null, nothing is cached and the lookup is repeated on the
                // next call.
                localName = Utilities.getString("alromex/text/FormatText", "STYLES_" +name);
            }
            return localName;
        }
        /**
         * Localized tool-tip text for the setting.
         * @return 
         */
        public String getExplanation() {
            if (tooltip == null) {
                tooltip = Utilities.getString("alromex/text/FormatText", "STYLES_" +name +"_TT");
            }
            // A missing tool-tip reads as an empty string but is looked up again on each call.
            if (tooltip == null) {
                return "";
            }
            return tooltip;
        }
        
        public Class<T> getType() {
            return type;
        }
        
        public T getDefValue() {
            if (defValue == null) {
                return null;
            }
            // Copied, so a caller changing a mutable default does not change the stored one.
            return makeCopy(defValue);
        }

        public Comparable getMinValue() {
            return minValue;
        }

        public Comparable getMaxValue() {
            return maxValue;
        }

        public SettingDescription<T> getFallback() {
            return fallback;
        }
        
        /**
         * Sets the description to fall back on.
         * @param fallback The fallback description for this variable.
         */
        public void setFallback(SettingDescription<T> fallback) {
            this.fallback = fallback;
        }
        
        /** Whether getEditingDialog provides an editor for this setting,
         * e.g. color chooser, font chooser.
         * @return 
         */
        public boolean isEditingDialog() {
            return false;
        }
        
        /** Is val a default value */
        public boolean isDefaultValue(Object val) {
            // The identity check also covers a null default with a null argument; otherwise equals
            // decides, for example element by element for ArrayList values.
            if (val == this.defValue) return true;
            if (this.defValue == null) return false;
            return this.defValue.equals(val);
        }
        
        /** From string to value, clamped to the allowed range; unparsable input gives the default. */
        public T toValue(String valStr) {
            // Types other than String, Double, Integer and Boolean leave val null and so get the
            // default; Boolean.valueOf gives false for any text other than "true" in any case.
            T val=null;
            try {
                if (type.equals(String.class)) {
                    val = type.cast(valStr);
                } else if (type.equals(Double.class)) {
                    val = type.cast(Double.valueOf(valStr));
                } else if (type.equals(Integer.class)) {
                    val = type.cast(Integer.valueOf(valStr));
                } else if (type.equals(Boolean.class)) {
                    val = type.cast(Boolean.valueOf(valStr));
                }
            } catch (NumberFormatException e) {
                val = defValue;
            }
            if (val == null) {
                val = defValue;
            }
            // compareTo above zero means the minimum is greater than the value; with a range of 1
            // to 10, "15" becomes 10 and "-2" becomes 1.
            if (minValue != null && minValue.compareTo(val) > 0) {
                //value is below the minimum, replace
                val = type.cast(minValue);
            } else if (maxValue != null && maxValue.compareTo(val) < 0) {
                //value is above the maximum
                val = type.cast(maxValue);
            }
            
            return val;
        }

        public BaseDialog getEditingDialog(Component parent) {
            return null;
        }

        public Object tableValue(T val) {
            // Text form for the settings table; subclasses return other objects, such as the Color
            // itself.
            return val.toString();
        }
        
        /**
         * ArrayList includes elements for the class written in the Settings object, if any,
         * or else a single element of this variable type.
         * @param s
         * @return 
         */
        public T arrayToValue(List<?> s) {
            // An empty list gives a copy of the default; otherwise the first element must already
            // be of the value type, or the cast throws ClassCastException.
            if (s.isEmpty()) return getDefValue();
            return getType().cast(s.get(0));
        }
        
        /** 
         * Convert from a value to a list of arguments to be stored.
         * The default implementation encloses the single value in a list.
         * 
         * @param val
         * @return 
         */
        public List<Object> valueToArray(T val) {
            // A null value gives an empty list here, while the subclasses above return null.
            if (val == null) return new ArrayList();
            List<Object> l = new ArrayList<>();
            l.add(val);
            return l;
        }
        
    }
