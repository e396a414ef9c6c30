/*
 * Callback contract with a single reset method taking no arguments.
 */
package requests;

public interface ErrorListener {

    public void reset();
}
