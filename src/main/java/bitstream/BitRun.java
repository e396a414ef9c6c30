/*
 * Leaf node that writes length bytes of the shared array, starting at index start, as 8-bit values
 * behind a header made of escape code 31 and a length field.
 */
package bitstream;

import bitio.BitWriter;

final class BitRun extends BitNode
{
    private final short length;
    private final short start;
    
    BitRun(final BitNode bitNode, final int n, final int n2) {
        super(bitNode);
        this.start = (short)n;
        this.length = (short)n2;
    }
    
    @Override
    public void write(final BitWriter bitWriter, final byte[] array) {
        int n = 0;
        while (n < this.length) {
            // Escape code and run length before the first byte; runs of 32..62 bytes get a second header at byte 31
            if (n == 0 || (n == 31 && this.length <= 62)) {
                bitWriter.writeBits(31, 5);
                // Runs over 62 bytes carry length minus 31 in one 16-bit field and get no second
                // header; for 70 bytes the output is 31, then 39 in 16 bits, then all 70 bytes.
                if (this.length > 62) {
                    bitWriter.writeBits(this.length - 31, 16);
                }
                else if (n == 0) {
                    bitWriter.writeBits(Math.min(this.length, 31), 5);
                }
                else {
                    // For a 40-byte run the output is 31,31, then 31 bytes, then 31,9, then the
                    // last 9 bytes.
                    bitWriter.writeBits(this.length - 31, 5);
                }
            }
            bitWriter.writeBits(array[this.start + n], 8);
            ++n;
        }
    }
    
    @Override
    public String toString() {
        // Shows the inclusive index range, so start 4 with length 3 gives <4::6>.
        return "<" + this.start + "::" + (this.start + this.length - 1) + ">";
    }
}
