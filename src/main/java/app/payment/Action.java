/*
 * A single callback that takes no arguments and returns nothing, run through invoke().
 */
package app.payment;

public interface Action {
    void invoke();
}
