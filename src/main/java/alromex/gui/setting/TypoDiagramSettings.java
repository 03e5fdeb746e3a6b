package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.util.List;

/**
 * Typography of the whole diagram: margins around it, in move sizes, and
 * the vertical order of its rows (0 board, 1 title, 2 exceptions).
 */
public class TypoDiagramSettings extends SettingsGroup {

    protected static SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_MOVEREL_TOP, 0.5, 0.0, 10.0),
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_MOVEREL_BOTTOM, 0.5, 0.0, 10.0),
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_MOVEREL_LEFT, 0.5, 0.0, 10.0),
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_MOVEREL_RIGHT, 0.5, 0.0, 10.0),
        new SettingDescription.PermutationHidden(Typography.TYPO_DIAGRAM_LAYOUT, Typography.AREA_ROWS),
    });

    Object[] values = settings.getDefaultValues();

    public String getId() {
        return "DiagramSettings";
    }

    public SettingSet getSettings() {
        return settings;
    }

    protected Object[] getSettingValues() {
        return values;
    }

    /** Margins around the diagram, in move sizes. */
    public Margins getMargins() {
        return new Margins(getDouble(Typography.TYPO_MARGIN_MOVEREL_TOP),
                getDouble(Typography.TYPO_MARGIN_MOVEREL_BOTTOM),
                getDouble(Typography.TYPO_MARGIN_MOVEREL_LEFT),
                getDouble(Typography.TYPO_MARGIN_MOVEREL_RIGHT));
    }

    /** Row order from top to bottom, a permutation of 0..AREA_ROWS-1. */
    @SuppressWarnings("unchecked")
    public List<Integer> getLayoutOrder() {
        return (List<Integer>) getSettingValue(Typography.TYPO_DIAGRAM_LAYOUT);
    }
}
