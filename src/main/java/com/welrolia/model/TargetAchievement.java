/*
 * Holds a target figure and the sale achieved against it, as floats.
 */
package com.welrolia.model;

public class TargetAchievement {

	float target, achievedSale;

	public float getTarget() {
		return target;
	}

	public float getAchievedSale() {
		return achievedSale;
	}
	
}
