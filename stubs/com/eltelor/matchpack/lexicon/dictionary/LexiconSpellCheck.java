package com.eltelor.matchpack.lexicon.dictionary;

import com.eltelor.matchpack.spellcheck.SpellCheckEngine;

import java.util.Collection;
import java.util.Iterator;

/**
 * Stand-in for the lexicon spelling corrector of the term matching engine (another product that
 * no registry serves), the class MatchServer loads by name: proposes the vocabulary word at the
 * smallest edit distance (insert, delete, replace, swap of neighbours), at most 1 for words of
 * up to 4 letters and 2 for longer ones.
 */
public class LexiconSpellCheck extends SpellCheckEngine {

	public String suggest(String word, Collection vocabulary) {
		if (vocabulary.contains(word)) return word;
		int max = word.length() <= 4 ? 1 : 2;
		String best = word;
		int bestDist = max + 1;
		for (Iterator i = vocabulary.iterator(); i.hasNext();) {
			String w = (String) i.next();
			int d = distance(word, w);
			if (d < bestDist || (d == bestDist && w.compareTo(best) < 0)) {
				best = w;
				bestDist = d;
			}
		}
		return bestDist <= max ? best : word;
	}

	/** Edit distance with swaps of neighbouring letters. */
	static int distance(String a, String b) {
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++) d[i][0] = i;
		for (int j = 0; j <= b.length(); j++) d[0][j] = j;
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
				if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1))
					d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
			}
		}
		return d[a.length()][b.length()];
	}
}
