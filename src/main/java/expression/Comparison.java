/*
 * Ordering comparison node for ge, gt, le and lt; evaluation passes both operand values and the
 * stored operator code to ExpressionSupport.compare.
 */
package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

public final class Comparison implements Expression {

    private Expression left;
    private Expression right;
    private int operator;


    public Comparison(Expression left, Expression right, int operator) {
        this.left     = left;
        this.right    = right;
        this.operator = operator;
    }


    public final Object evaluate(EvaluationContext context) {
        return (ExpressionSupport.compare(left.evaluate(context), right.evaluate(context), operator));
    }


    public final String toString() {
        String opString = "??";

        // The operator code minus one indexes SWITCH_MAP, whose entries 1 to 4 select the labels;
        // an entry left at 0 falls to the default and prints "??".
        switch (OperatorMapping.SWITCH_MAP[operator - 1]) {
            default : opString = "??"; break;
            case 1  : opString = "ge"; break;
            case 2  : opString = "gt"; break;
            case 3  : opString = "le"; break;
            case 4  : opString = "lt"; break;
        }

        return ("(" + left + " " + opString + " " + right + ")");
    }
}
