/*
 * Exposes a duration and a start delay, both as long values.
 */
package app.trick;

public interface AnimationTiming {
    public long getDuration();

    public long getDelay();
}
