/*
 * Mutable holder pairing an animation start time with a running flag.
 */
package app.base;

public final class AnimState {
	public long startTime;
	public boolean running;
}
