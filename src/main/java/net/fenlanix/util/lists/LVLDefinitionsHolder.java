package net.fenlanix.util.lists;

import java.util.HashMap;

import net.fenlanix.v2007.word.util.PackageReader;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumbering;

/**
 * The list level definitions found so far, by numbering id and level.
 */
public class LVLDefinitionsHolder {

	private HashMap<String, CTLvl> definitions = new HashMap<String, CTLvl>();

	public CTLvl getValue(int numId, int ilvl) {
		return definitions.get(numId + ":" + ilvl);
	}

	public void put(int numId, int ilvl, CTLvl lvl) {
		definitions.put(numId + ":" + ilvl, lvl);
	}

	/**
	 * Finds the level in the numbering part of the PackageReader in params: a level given by the
	 * num's override, else the level of its abstract numbering.
	 *
	 * @return the level, or null when the numbering part, the num or the level is missing
	 */
	public static CTLvl lookUpLVL(int numId, int ilvl, HashMap params) throws Exception {
		PackageReader reader = (PackageReader) params.get(PackageReader.class.getName());
		CTNumbering numbering = reader.getNumbering();
		if (numbering == null) {
			return null;
		}
		for (CTNum num : numbering.getNumArray()) {
			if (num.getNumId().intValue() != numId) {
				continue;
			}
			for (CTNumLvl override : num.getLvlOverrideArray()) {
				if (override.getIlvl().intValue() == ilvl && override.isSetLvl()) {
					return override.getLvl();
				}
			}
			for (CTAbstractNum abstractNum : numbering.getAbstractNumArray()) {
				if (abstractNum.getAbstractNumId().equals(num.getAbstractNumId().getVal())) {
					for (CTLvl lvl : abstractNum.getLvlArray()) {
						if (lvl.getIlvl().intValue() == ilvl) {
							return lvl;
						}
					}
				}
			}
		}
		return null;
	}
}
