/*
 * Holds twenty-five public, non-final static string ids, stringIdA through stringIdY.
 */
package app.registration;

/**
 * The values are not consecutive, so none can be worked out from another by an offset, and any
 * class may reassign them at run time.
 */
public abstract class RegistrationStringIds {
    public static int stringIdA = 2131821210;
    public static int stringIdB = 2131821211;
    public static int stringIdC = 2131821213;
    public static int stringIdD = 2131821214;
    public static int stringIdE = 2131821215;
    public static int stringIdF = 2131821216;
    public static int stringIdG = 2131821217;
    public static int stringIdH = 2131821218;
    public static int stringIdI = 2131821219;
    public static int stringIdJ = 2131821221;
    public static int stringIdK = 2131821222;
    public static int stringIdL = 2131821225;
    public static int stringIdM = 2131821226;
    public static int stringIdN = 2131821227;
    public static int stringIdO = 2131821228;
    public static int stringIdP = 2131821229;
    public static int stringIdQ = 2131821230;
    public static int stringIdR = 2131821231;
    public static int stringIdS = 2131821232;
    public static int stringIdT = 2131821233;
    public static int stringIdU = 2131821234;
    public static int stringIdV = 2131821235;
    public static int stringIdW = 2131821238;
    public static int stringIdX = 2131821239;
    public static int stringIdY = 2131821240;
}
