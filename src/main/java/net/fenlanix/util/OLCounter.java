package net.fenlanix.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the items of numbered lists per list id and level, and remembers the last level used
 * in each list, so that a list interrupted by other paragraphs resumes its numbering.
 */
public class OLCounter {
	private Map<Integer, Map<Integer, Integer>> counters = new HashMap<Integer, Map<Integer, Integer>>();

	private Map<Integer, Integer> lastLevels = new HashMap<Integer, Integer>();

	private Map<Integer, Integer> levels(int ifo) {
		Map<Integer, Integer> levels = counters.get(ifo);
		if (levels == null) {
			levels = new HashMap<Integer, Integer>();
			counters.put(ifo, levels);
		}
		return levels;
	}

	public void increment(int ifo, int ilvl) {
		Map<Integer, Integer> levels = levels(ifo);
		Integer count = levels.get(ilvl);
		levels.put(ilvl, count == null ? 1 : count + 1);
	}

	/**
	 * @return the number of the next item of that list and level: 1 before its first item
	 */
	public int getCounter(int ifo, int ilvl) {
		Integer count = levels(ifo).get(ilvl);
		return count == null ? 1 : count + 1;
	}

	/**
	 * @return the last level used in that list, or -1 when it has no item yet
	 */
	public int getLastLVLForIFO(int ifo) {
		Integer level = lastLevels.get(ifo);
		return level == null ? -1 : level;
	}

	public void setLastLVLForIFO(int ifo, int lvl) {
		lastLevels.put(ifo, lvl);
	}

	/**
	 * Restarts the numbering of every level deeper than the given one.
	 */
	public void resetCounterBeyondLevel(int ifo, int ilvl) {
		levels(ifo).keySet().removeIf(level -> level > ilvl);
	}
}
