/*
 * Integer codes for the four ordering operators that ExpressionSupport.compare switches on; values
 * returns a fresh array each call.
 */
package expression;

/**
 * Comparison operators of the expression language.
 */
public final class Operator {

    public static final int GE = 1;
    public static final int GT = 2;
    public static final int LE = 3;
    public static final int LT = 4;


    public static int[] values() {
        return (new int[] {GE, GT, LE, LT});
    }
}
