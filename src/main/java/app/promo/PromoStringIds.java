/*
 * Holds two public, non-final static string ids that any class may reassign.
 */
package app.promo;

public abstract class PromoStringIds {
    public static int stringIdA = 2131821245;
    public static int stringIdB = 2131821250;
}
