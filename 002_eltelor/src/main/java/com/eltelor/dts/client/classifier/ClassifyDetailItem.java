package com.eltelor.dts.client.classifier;

import java.util.Date;

/**
 * The classification state of a namespace: whether it needs classifying and
 * when it was last classified.
 */
public class ClassifyDetailItem {
	private boolean classifyRequired;
	private long classifiedLastAt;

	public ClassifyDetailItem(boolean classifyRequired, long classifiedLastAt) {
		this.classifyRequired = classifyRequired;
		this.classifiedLastAt = classifiedLastAt;
	}

	public boolean isClassifyRequired() {
		return classifyRequired;
	}

	/**
	 * @return the end of the last classification, in milliseconds since the epoch
	 */
	public long getClassifiedLastAt() {
		return classifiedLastAt;
	}

	public String toString() {
		return "classifyRequired=" + classifyRequired + " classifiedLastAt=" + new Date(classifiedLastAt);
	}
}
