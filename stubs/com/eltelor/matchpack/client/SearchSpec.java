package com.eltelor.matchpack.client;

import java.util.StringTokenizer;

/**
 * Stand-in for the search specification of the term matching engine (another product that no
 * registry serves): the silo to search, the match type ("complete", "under" or "partial"), the
 * result limit, and the best-match, shortest-match and spelling flags. Its text form
 * (toString) is what clients send to the server and SearchSpec(String) reads back.
 */
public class SearchSpec {
	private String silo = "";
	private String match = "partial";
	private int limit = 10;
	private boolean closeResult = false;
	private boolean spellCorrection = false;
	private boolean bestMatchOnly = false;

	public SearchSpec() {
	}

	/**
	 * Reads the text form written by toString, for example
	 * "silo=Names;match=partial;limit=10;close=false;spell=true;best=false".
	 */
	public SearchSpec(String text) {
		StringTokenizer st = new StringTokenizer(text == null ? "" : text, ";");
		while (st.hasMoreTokens()) {
			String item = st.nextToken();
			int eq = item.indexOf('=');
			if (eq < 0) continue;
			String key = item.substring(0, eq).trim();
			String value = item.substring(eq + 1).trim();
			if (key.equals("silo")) silo = value;
			else if (key.equals("match")) match = value;
			else if (key.equals("limit")) limit = Integer.parseInt(value);
			else if (key.equals("close")) closeResult = Boolean.valueOf(value).booleanValue();
			else if (key.equals("spell")) spellCorrection = Boolean.valueOf(value).booleanValue();
			else if (key.equals("best")) bestMatchOnly = Boolean.valueOf(value).booleanValue();
		}
	}

	public void setSilo(String silo) { this.silo = silo; }
	public String getSilo() { return silo; }
	public void setMatch(String match) { this.match = match; }
	public String getMatch() { return match; }
	/** A limit of 0 or less returns every match. */
	public void setLimit(int limit) { this.limit = limit; }
	public int getLimit() { return limit; }
	/** true: among equally good matches the shortest term comes first, else the longest. */
	public void setCloseResult(boolean closeResult) { this.closeResult = closeResult; }
	public boolean getCloseResult() { return closeResult; }
	public void setSpellCorrection(boolean spell) { this.spellCorrection = spell; }
	public boolean getSpellCorrection() { return spellCorrection; }
	public void setBestMatchOnly(boolean best) { this.bestMatchOnly = best; }
	public boolean getBestMatchOnly() { return bestMatchOnly; }

	public String toString() {
		return "silo=" + (silo == null ? "" : silo) + ";match=" + match + ";limit=" + limit
			+ ";close=" + closeResult + ";spell=" + spellCorrection + ";best=" + bestMatchOnly;
	}
}
