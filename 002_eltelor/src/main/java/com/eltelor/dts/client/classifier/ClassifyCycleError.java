package com.eltelor.dts.client.classifier;

import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.concept.OntylogConcept;

/**
 * One step of a definition cycle found by classification: a concept of the
 * cycle and, if the step goes through a defining role, its role type. All
 * steps of one cycle share the cycle number.
 */
public class ClassifyCycleError {
	private int cycleNumber;
	private OntylogConcept concept;
	private DTSRoleType roleType;

	public ClassifyCycleError(int cycleNumber, OntylogConcept concept, DTSRoleType roleType) {
		this.cycleNumber = cycleNumber;
		this.concept = concept;
		this.roleType = roleType;
	}

	public int getCycleNumber() {
		return cycleNumber;
	}

	public OntylogConcept getConcept() {
		return concept;
	}

	/**
	 * @return the role type of the step, or null if the concept is named as a defining concept
	 */
	public DTSRoleType getRoleType() {
		return roleType;
	}
}
