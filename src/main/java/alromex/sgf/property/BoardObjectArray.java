package alromex.sgf.property;

import alromex.sgf.BoardObject;
import alromex.sgf.FamilyValue;
import alromex.sgf.util.ParentArray;

import java.util.Collection;

// a class used to contain object of type BoardObject inside it
// the includes BoardLabel, BoardDimming, BoardMove, BoardMarkup, BoardSetup
// all these class have a pointer back to the FamilyValue
// so when a value of this type of arrary is assigned to FamilyValue as property
// we create a clone of array and associate it with the FamilyValue
public class BoardObjectArray<T extends BoardObject> extends ParentArray<T>
{

    @SuppressWarnings(value = { "" })
    public BoardObjectArray()
    {
        super();
    }

    @SuppressWarnings(value = { "" })
    public BoardObjectArray(Collection<T> c)
    {
        super(c);
    }

    @Override
    public void setParent(Object o)
    {
        super.setParent((FamilyValue) o);
    }

    @Override
    protected T cloneElement(T bobj)
    {
        if (bobj == null) { return null; }
        T cobj = (T) bobj.clone();
        cobj.setFamilyValue(null);
        return cobj;
    }

    @Override
    protected void resetElementParent(T bobj)
    {
        if (bobj == null) { return; }
        assert (bobj.getFamilyValue() == this.getParent()) : "Should be "
                + bobj.getFamilyValue() + "==" + this.getParent();
        bobj.setFamilyValue(null);
    }

    @Override
    protected void setElementParent(T bobj)
    {
        if (bobj == null) { return; }
        assert (bobj.getFamilyValue() == null);
        bobj.setFamilyValue((FamilyValue) this.getParent());
    }

    protected void resetElementParentNoCheck(T bobj)
    {
        if (bobj == null) { return; }
        bobj.setFamilyValue(null);
    }

    protected void setElementParentNoCheck(T bobj)
    {
        if (bobj == null) { return; }
        bobj.setFamilyValue((FamilyValue) this.getParent());
    }

}
