package expression;

/**
 * Maps each comparison operator (by its value minus one) to the label
 * selected in Comparison.toString(). Each entry is guarded in case the
 * operator constant is missing at runtime.
 */
final class OperatorMapping {

    /**
     * The index is the operator value minus one. The values 1–4 select ge, gt, le and lt in
     * Comparison.toString. The labels match only if Operator.GE, GT, LE and LT are 1, 2, 3 and 4
     * in that order.
     */
    static final int[] SWITCH_MAP;

    static {
        Operator.values();
        SWITCH_MAP = new int[4];

        try {
            int ge = Operator.GE;
            // If the constant is missing at runtime, this entry stays 0 and the operator prints
            // "??".
            SWITCH_MAP[0] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            int gt = Operator.GT;
            SWITCH_MAP[1] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            int le = Operator.LE;
            SWITCH_MAP[2] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            int lt = Operator.LT;
            SWITCH_MAP[3] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
