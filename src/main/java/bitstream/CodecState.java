/*
 * Holds one Sink reference that callers store with setSink and read back with getSink; it stays
 * null until set.
 */
package bitstream;

import bitio.Sink;

public final class CodecState {
    private Sink sink;
    
    public Sink getSink() {
        return this.sink;
    }
    
    public void setSink(final Sink sink) {
        this.sink = sink;
    }
    
    public void setEnabled(final boolean enabled) {
    }
    
    public void setDepth(final int n) {
    }
    
    public void setWidth(final int n) {
    }
    
    public void setLimit(final int n) {
    }
}
