/*
 * Result kinds RequestHandler reports; the shown code uses STRING, ERROR and CANCEL.
 */
package requests;

public enum ResponseType {
    STRING, COMMON, ERROR, CANCEL
}
