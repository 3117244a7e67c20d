/*
 * Equality node for == and !=, where the equal flag picks which one and both rely on
 * ExpressionSupport.equal.
 */
package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

public final class Equality implements Expression {

    private Expression left;
    private Expression right;
    private boolean equal;


    public Equality(Expression left, Expression right, boolean equal) {
        this.left  = left;
        this.right = right;
        this.equal = equal;
    }


    public final Object evaluate(EvaluationContext context) {
        // Both operands are always evaluated, left first, unlike AndExpression and Conditional
        // which may skip one.
        Object lvalue = left.evaluate(context);
        Object rvalue = right.evaluate(context);

        return ((equal) ? ExpressionSupport.equal(lvalue, rvalue) : !ExpressionSupport
            .equal(lvalue, rvalue));
    }


    public final String toString() {
        return ("(" + left + (equal ? "==" : "!=") + right + ")");
    }
}
