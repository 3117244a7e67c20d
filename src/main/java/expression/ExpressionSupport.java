/*
 * Holds the shared rules the expression nodes evaluate with. truthy turns any value into a
 * boolean, while equal and compare relate two values. When direct checks fail, both fall back to
 * parsing the values' text as BigDecimal. So "1.0" equals 1 and "10" orders above "9".
 */
package expression;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Truth, equality and ordering rules of the expression language. Literals are strings, so
 * numbers are compared by their numeric value.
 */
public final class ExpressionSupport {

    public static boolean truthy(Object value) {
        if (value == null) {
            return (false);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value);
        }
        if (value instanceof Number) {
            return (((Number) value).doubleValue() != 0);
        }
        if (value instanceof String) {
            String text = (String) value;
            // Only "", "false" and "0" are false; "0.0" and "FALSE" stay true.
            return (text.length() != 0 && !text.equals("false") && !text.equals("0"));
        }
        if (value instanceof Collection) {
            return (!((Collection) value).isEmpty());
        }
        // Any other non-null object counts as true.
        return (true);
    }


    public static boolean equal(Object left, Object right) {
        if (left == null || right == null) {
            // Null equals only null.
            return (left == right);
        }
        // The text check makes Boolean true equal the string "true".
        if (left.equals(right) || String.valueOf(left).equals(String.valueOf(right))) {
            return (true);
        }
        BigDecimal l = toNumber(left);
        BigDecimal r = toNumber(right);
        return (l != null && r != null && l.compareTo(r) == 0);
    }


    public static boolean compare(Object left, Object right, int operator) {
        BigDecimal l = toNumber(left);
        BigDecimal r = toNumber(right);
        // Non-numeric values, booleans and nulls make every comparison false; the operator is
        // checked only when both sides are numbers.
        if (l == null || r == null) {
            return (false);
        }
        int c = l.compareTo(r);
        switch (operator) {
        case Operator.GE :
            return (c >= 0);
        case Operator.GT :
            return (c > 0);
        case Operator.LE :
            return (c <= 0);
        case Operator.LT :
            return (c < 0);
        default :
            throw (new IllegalArgumentException("Invalid operator " + operator));
        }
    }


    private static BigDecimal toNumber(Object value) {
        if (value == null || value instanceof Boolean) {
            return (null);
        }
        try {
            // Trims first, so " 12 " parses as 12; exponent forms such as "1e3" also parse.
            return (new BigDecimal(String.valueOf(value).trim()));
        } catch (NumberFormatException e) {
            return (null);
        }
    }
}
