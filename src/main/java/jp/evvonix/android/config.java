/*
 * Defines one build-wide integer constant, BUILD_TYPE, with the value 1.
 */
package jp.evvonix.android;

public interface config {
	static final int BUILD_TYPE = 1;
}
