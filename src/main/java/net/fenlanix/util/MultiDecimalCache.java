package net.fenlanix.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Numbers the items of multi-level decimal lists, such as 1, 1.1, 1.2, 2: one counter per list
 * and level.
 */
public class MultiDecimalCache {
	private static final int LEVELS = 10;

	private Map<String, int[]> counters = new HashMap<String, int[]>();

	/**
	 * Advances the deepest level named in the pattern (its first item gets startAt), restarts the
	 * deeper levels and fills the pattern; a shallower level with no item yet shows 1.
	 *
	 * @param pattern the level text, each level's number written as %0 to %9, e.g. "%0.%1."
	 * @param numDefId the list the item belongs to
	 * @return the pattern with the current numbers, e.g. "2.1."
	 */
	public String getNext(String pattern, String numDefId, int startAt) {
		int[] levels = counters.get(numDefId);
		if (levels == null) {
			levels = new int[LEVELS];
			Arrays.fill(levels, -1);
			counters.put(numDefId, levels);
		}
		int deepest = -1;
		for (int level = 0; level < LEVELS; level++) {
			if (pattern.contains("%" + level)) {
				deepest = level;
			}
		}
		if (deepest < 0) {
			return pattern;
		}
		levels[deepest] = levels[deepest] < 0 ? startAt : levels[deepest] + 1;
		for (int level = deepest + 1; level < LEVELS; level++) {
			levels[level] = -1;
		}
		String text = pattern;
		for (int level = 0; level <= deepest; level++) {
			text = text.replace("%" + level, String.valueOf(levels[level] < 0 ? 1 : levels[level]));
		}
		return text;
	}
}
