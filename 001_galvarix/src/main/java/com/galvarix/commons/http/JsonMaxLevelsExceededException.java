/*
 * Unchecked exception thrown by JSONBuilder.setMaxLevels when the requested depth is outside 1 to
 * 100; it keeps the rejected value.
 */
package com.galvarix.commons.http;

class JsonMaxLevelsExceededException extends RuntimeException {
	
	private final int maxLevels;
	
	public JsonMaxLevelsExceededException(int maxLevels) {
		this.maxLevels = maxLevels;
	}

	public int getMaxLevels() {
		return maxLevels;
	}
	
}
