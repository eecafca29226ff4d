/*
 * Holds one public, non-final static layout id that any class may reassign.
 */
package app.promo;

public abstract class PromoLayoutIds {
    public static int layoutId = 2131165501;
}
