package com.eltelor.matchpack.client;

import com.eltelor.matchpack.MatchPackException;
import com.eltelor.matchpack.spellcheck.SpellCheckEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the search of the term matching engine (another product that no registry
 * serves). A silo is a row of MATCH_SPEC (SPEC_ID, SPEC_NAME); its indexed terms are the rows of
 * MATCH_DB (KEY_NUM, SPEC_ID, TERM, GID). searchNormalize normalises the words of the query
 * (lower case, split at anything but letters and digits, common short words dropped, a plural
 * "s" dropped; "word*" matches every word starting with "word"), corrects misspelt words
 * against the silo's words if asked to, matches them against the words of each term of the
 * silo and returns the keys of the matching terms, best first.
 * Match types: "complete" = the term has exactly the query's words; "under" = every word of the
 * term is in the query; anything else (partial undermatch) = at least one word in common.
 */
public class MatchPackSearch {
	private static final Set STOP_WORDS = new HashSet(java.util.Arrays.asList(new String[] {
		"a", "an", "and", "by", "for", "in", "of", "on", "or", "the", "to", "with" }));

	private Connection conn;

	private MatchPackSearch(Connection conn) {
		this.conn = conn;
	}

	public static MatchPackSearch createInstance(Connection conn) throws MatchPackException {
		if (conn == null) throw new MatchPackException("No database connection for matching");
		return new MatchPackSearch(conn);
	}

	/**
	 * @param text the free text to match
	 * @param spec silo (name or id), match type, limit, flags
	 * @return keys (MATCH_DB.KEY_NUM) of the matching terms, best first; empty if none match
	 * @exception MatchPackException if the silo does not exist or cannot be read
	 */
	public int[] searchNormalize(String text, SearchSpec spec) throws MatchPackException {
		try {
			int siloId = siloId(spec.getSilo());
			List terms = new ArrayList();
			Set vocabulary = new HashSet();
			PreparedStatement ps = conn.prepareStatement("SELECT KEY_NUM, TERM FROM MATCH_DB WHERE SPEC_ID = ?");
			ps.setInt(1, siloId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Object[] t = new Object[] { new Integer(rs.getInt(1)), rs.getString(2), null, null };
				List words = normalize((String) t[1]);
				t[2] = words;
				vocabulary.addAll(words);
				terms.add(t);
			}
			rs.close();
			ps.close();

			List query = normalize(text);
			if (spec.getSpellCorrection()) {
				SpellCheckEngine speller = SpellCheckEngine.getInstance();
				if (speller == null) throw new MatchPackException("No spell check engine loaded");
				for (int i = 0; i < query.size(); i++) {
					String w = (String) query.get(i);
					if (!w.endsWith("*")) query.set(i, speller.suggest(w, vocabulary));
				}
			}
			List found = new ArrayList();
			for (int i = 0; i < terms.size(); i++) {
				Object[] t = (Object[]) terms.get(i);
				double score = score(query, (List) t[2], spec.getMatch());
				if (score > 0) {
					t[3] = new Double(score);
					found.add(t);
				}
			}
			final boolean shortest = spec.getCloseResult();
			Collections.sort(found, new Comparator() {
				public int compare(Object o1, Object o2) {
					Object[] a = (Object[]) o1, b = (Object[]) o2;
					int c = ((Double) b[3]).compareTo((Double) a[3]);
					if (c == 0) c = (shortest ? 1 : -1) * (((String) a[1]).length() - ((String) b[1]).length());
					return c != 0 ? c : ((Integer) a[0]).compareTo((Integer) b[0]);
				}
			});
			int n = found.size();
			if (spec.getLimit() > 0 && spec.getLimit() < n) n = spec.getLimit();
			List keys = new ArrayList();
			for (int i = 0; i < n; i++) {
				Object[] t = (Object[]) found.get(i);
				if (spec.getBestMatchOnly() && !t[3].equals(((Object[]) found.get(0))[3])) break;
				keys.add(t[0]);
			}
			int[] result = new int[keys.size()];
			for (int i = 0; i < result.length; i++) result[i] = ((Integer) keys.get(i)).intValue();
			return result;
		} catch (SQLException e) {
			throw new MatchPackException("Cannot read silo " + spec.getSilo() + ": " + e.getMessage(), e);
		}
	}

	/** @return the id of the silo named (or numbered) so */
	private int siloId(String silo) throws SQLException, MatchPackException {
		PreparedStatement ps = conn.prepareStatement(
			"SELECT SPEC_ID FROM MATCH_SPEC WHERE UPPER(SPEC_NAME) = UPPER(?) OR CAST(SPEC_ID AS VARCHAR(20)) = ?");
		ps.setString(1, silo);
		ps.setString(2, silo);
		ResultSet rs = ps.executeQuery();
		try {
			if (!rs.next()) throw new MatchPackException("Silo " + silo + " does not exist");
			return rs.getInt(1);
		} finally {
			rs.close();
			ps.close();
		}
	}

	/** The normalised words of a text. */
	static List normalize(String text) {
		List words = new ArrayList();
		StringBuffer w = new StringBuffer();
		String s = (text == null ? "" : text.toLowerCase()) + " ";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || (c == '*' && w.length() > 0)) {
				w.append(c);
				continue;
			}
			String word = w.toString();
			w.setLength(0);
			if (word.length() == 0 || STOP_WORDS.contains(word)) continue;
			if (word.length() > 3 && word.endsWith("s") && !word.endsWith("ss")) word = word.substring(0, word.length() - 1);
			if (!words.contains(word)) words.add(word);
		}
		return words;
	}

	/** Share of matched words of query and term, 0 if the match type is not met. */
	static double score(List query, List term, String matchType) {
		int hitsQ = 0, hitsT = 0;
		for (int i = 0; i < query.size(); i++) {
			for (int j = 0; j < term.size(); j++) {
				if (same((String) query.get(i), (String) term.get(j))) { hitsQ++; break; }
			}
		}
		for (int j = 0; j < term.size(); j++) {
			for (int i = 0; i < query.size(); i++) {
				if (same((String) query.get(i), (String) term.get(j))) { hitsT++; break; }
			}
		}
		if (hitsQ == 0) return 0;
		if ("complete".equals(matchType) && (hitsQ < query.size() || hitsT < term.size())) return 0;
		if ("under".equals(matchType) && hitsT < term.size()) return 0;
		return (double) (hitsQ + hitsT) / (query.size() + term.size());
	}

	private static boolean same(String queryWord, String termWord) {
		if (queryWord.endsWith("*")) return termWord.startsWith(queryWord.substring(0, queryWord.length() - 1));
		return queryWord.equals(termWord);
	}
}
