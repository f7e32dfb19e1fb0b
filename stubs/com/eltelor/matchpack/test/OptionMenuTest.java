package com.eltelor.matchpack.test;

import com.eltelor.matchpack.client.SearchSpec;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the search option menu of the term matching engine's test tools (another product
 * that no registry serves): edits a SearchSpec by typed commands. The silo can be chosen by name
 * or id among the silos given; the first silo (lowest id) is the default.
 */
public class OptionMenuTest extends MenuTest {
	private static final String[] displayItems = {
		"set silo", "set match type (complete, under, partial)", "set limit",
		"set best match only", "set shortest match", "set spell correction", "show options" };
	private static final String[] testItems = {
		"setSilo", "setMatch", "setLimit", "setBestMatchOnly", "setShortestMatch",
		"setSpellCorrection", "getMatchOptions" };

	private SearchSpec spec = new SearchSpec();
	private Map siloIds;
	private Map siloNames;

	/**
	 * @param siloIds silo id (String) to silo name
	 * @param siloNames silo name to silo id (String)
	 */
	public OptionMenuTest(Map siloIds, Map siloNames) {
		this.siloIds = siloIds;
		this.siloNames = siloNames;
		TreeMap byId = new TreeMap();
		for (Iterator i = siloIds.keySet().iterator(); i.hasNext();) {
			String id = (String) i.next();
			try {
				byId.put(Integer.valueOf(id), siloIds.get(id));
			} catch (NumberFormatException e) {
			}
		}
		if (!byId.isEmpty()) spec.setSilo((String) byId.get(byId.firstKey()));
	}

	public String[] getDisplayItems() { return displayItems; }

	public String[] getTestItems() { return testItems; }

	public SearchSpec getSearchSpec() { return spec; }

	public void setSilo() {
		System.out.println("silos (id name): " + siloIds);
		String s = getInput("silo name or id");
		if (s == null) return;
		s = s.trim();
		if (siloIds.containsKey(s)) s = (String) siloIds.get(s);
		else if (!siloNames.containsKey(s)) System.out.println("no silo " + s + " is known; set anyway");
		spec.setSilo(s);
	}

	public void setMatch() {
		String s = getInput("match type");
		if (s != null) spec.setMatch(s.trim());
	}

	public void setLimit() {
		String s = getInput("limit");
		if (s != null) spec.setLimit(Integer.parseInt(s.trim()));
	}

	public void setBestMatchOnly() {
		String s = getInput("best match only (true/false)");
		if (s != null) spec.setBestMatchOnly(Boolean.valueOf(s.trim()).booleanValue());
	}

	public void setShortestMatch() {
		String s = getInput("shortest match (true/false)");
		if (s != null) spec.setCloseResult(Boolean.valueOf(s.trim()).booleanValue());
	}

	public void setSpellCorrection() {
		String s = getInput("spell correction (true/false)");
		if (s != null) spec.setSpellCorrection(Boolean.valueOf(s.trim()).booleanValue());
	}

	/** Prints the current options. */
	public void getMatchOptions() {
		System.out.println("silo: " + spec.getSilo());
		System.out.println("match type: " + spec.getMatch());
		System.out.println("limit: " + spec.getLimit());
		System.out.println("best match only: " + spec.getBestMatchOnly());
		System.out.println("shortest match: " + spec.getCloseResult());
		System.out.println("spell correction: " + spec.getSpellCorrection());
	}
}
