/*
 * Holds one shared, publicly writable table of 32 distinct letters and digits.
 */
package d.a.a.a.b.codes;

public class CodeAlphabet {
    public static char[] alphabet = new char[] {'F', 'A', '8','7','Z','X','Y','M','J','1','E','5','D','H','Q','U','R','S','3','2','N','K','P','G','L','V','W','4','6','9','B','C' };
}
