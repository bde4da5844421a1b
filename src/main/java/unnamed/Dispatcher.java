/*
 * Receives an integer code together with a payload object of any type.
 */
package unnamed;

public interface Dispatcher {
    void dispatch(int code, Object payload);
}
