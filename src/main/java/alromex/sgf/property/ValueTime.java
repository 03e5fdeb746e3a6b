package alromex.sgf.property;

import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;

/**
 * The time left after a move (BL, WL) and the stones or periods left
 * (OB, OW). Each part may be missing.
 */
public class ValueTime extends FamilyValue {

    private Double blackLeft;
    private Integer blackPeriod;
    private Double whiteLeft;
    private Integer whitePeriod;

    @Override
    public FamilyDef getFamily() {
        return FamilyTime.getFamilyTime();
    }

    @Override
    public boolean isEmpty() {
        return blackLeft == null && blackPeriod == null && whiteLeft == null && whitePeriod == null;
    }

    /** Seconds left for black (BL), or null. */
    public Double getBlackLeft() {
        return blackLeft;
    }

    public void setBlackLeft(Double left) {
        blackLeft = left;
    }

    /** Stones or periods left for black (OB), or null. */
    public Integer getBlackPeriod() {
        return blackPeriod;
    }

    public void setBlackPeriod(Integer period) {
        blackPeriod = period;
    }

    /** Seconds left for white (WL), or null. */
    public Double getWhiteLeft() {
        return whiteLeft;
    }

    public void setWhiteLeft(Double left) {
        whiteLeft = left;
    }

    /** Stones or periods left for white (OW), or null. */
    public Integer getWhitePeriod() {
        return whitePeriod;
    }

    public void setWhitePeriod(Integer period) {
        whitePeriod = period;
    }

    /** Takes the parts this value lacks from the other value. */
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        ValueTime t = (ValueTime) val;
        if (blackLeft == null) {
            blackLeft = t.blackLeft;
        }
        if (blackPeriod == null) {
            blackPeriod = t.blackPeriod;
        }
        if (whiteLeft == null) {
            whiteLeft = t.whiteLeft;
        }
        if (whitePeriod == null) {
            whitePeriod = t.whitePeriod;
        }
    }
}
