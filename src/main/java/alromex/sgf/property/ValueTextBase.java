package alromex.sgf.property;

import alromex.sgf.FamilyValue;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This is a base class for text property families.
 * 
 */
public abstract class ValueTextBase extends FamilyValue {

	private TreeMap<String,String> textValues=new TreeMap<String,String>(sorter);
	private TreeMap<String,String> longValues;
	
	/**
	 * Create value and create memory places for long values if requested.
	 * @param createLong True if long values are present
	 */
	public ValueTextBase(boolean createLong) {
		super();
		if (createLong) longValues=new TreeMap<String,String>(sorter);
	}


	public Object clone() {
		ValueTextBase val=(ValueTextBase)super.clone();
		val.textValues=cloneMap(textValues);
		val.longValues=cloneMap(longValues);
		return val;
	}
	public SortedMap<String, String> getTextValues() {
		return textValues;
	}

	@Override
	public SortedMap<String, String> getLongValues() {
		return longValues;
	}

	/**
	 * Merge text of source into target, joining non-empty values with delimiter.
	 * Empty target values are replaced by the source value.
	 */
	private void mergeStringMap(TreeMap<String,String> target, TreeMap<String,String> source,String delim) {
		Iterator i = source.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry<String,String> entry = (Entry<String, String>) i.next();
			String key = entry.getKey();
			String str = entry.getValue();

			if (!target.containsKey(key)) {
				target.put(key, str);
			} else {
				String old=target.get(key);
				if (old.length()==0) {
					target.put(key, str);
				} else if (str.length()>0) {
					target.put(key,old+delim+str);
				}
			}
		}		
	}

	/**
	 * Merge text values from supplied value to this value.
	 */
	public void merge(FamilyValue val) {
		super.merge(val);
		ValueTextBase tval=(ValueTextBase)val;
		if (longValues!=null) mergeStringMap(longValues, tval.longValues, "\n");
		mergeStringMap(textValues,tval.textValues," ");
	}
}
