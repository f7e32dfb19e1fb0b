package com.eltelor.matchpack.spellcheck;

import com.eltelor.matchpack.MatchPackException;

import java.util.Collection;

/**
 * Stand-in for the spelling corrector loader of the term matching engine (another product that
 * no registry serves). getSpellCheck loads the corrector class named by the server and keeps it
 * as the one the engine uses; a corrector proposes, for a word, the nearest word of a
 * vocabulary.
 */
public abstract class SpellCheckEngine {
	private static SpellCheckEngine current;

	/**
	 * Loads the named corrector class and makes it the current one.
	 * @param className class extending SpellCheckEngine
	 * @param resource corrector resource; null for the vocabulary given with each word
	 * @exception MatchPackException if the class cannot be loaded
	 */
	public static synchronized SpellCheckEngine getSpellCheck(String className, Object resource)
		throws MatchPackException {
		try {
			current = (SpellCheckEngine) Class.forName(className).newInstance();
			return current;
		} catch (Exception e) {
			throw new MatchPackException("cannot load spell check engine " + className, e);
		}
	}

	/** @return the corrector loaded last, or null if none was loaded */
	public static synchronized SpellCheckEngine getInstance() {
		return current;
	}

	/**
	 * @param word a normalised word
	 * @param vocabulary the known words (Strings)
	 * @return the nearest known word, or the word itself if none is near enough
	 */
	public abstract String suggest(String word, Collection vocabulary);
}
