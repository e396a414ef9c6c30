/*
 * Leaf node that writes one fixed-width value: start goes out in its low length bits.
 */
package bitstream;

import bitio.BitWriter;

final class BitField extends BitNode
{
    private final short length;
    private final short start;
    
    BitField(final BitNode bitNode, final int n, final int n2) {
        super(bitNode);
        this.start = (short)n;
        this.length = (short)n2;
    }
    
    @Override
    void write(final BitWriter bitWriter, final byte[] array) {
        bitWriter.writeBits(this.start, this.length);
    }
    
    @Override
    public String toString() {
        final int start = this.start;
        final int length = this.length;
        // Setting bit length before the conversion keeps leading zeros, and substring(1) drops
        // that marker bit; start 5 with length 4 gives 10101, shown as <0101>.
        return "<" + Integer.toBinaryString(((1 << length) - 1 & start) | (1 << length) | 1 << this.length).substring(1) + ">";
    }
}
