/*
 * Logical or of two sub-expressions under the truthy rules; toString wraps it in parentheses.
 */
package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

public final class OrExpression implements Expression {

    private Expression left;
    private Expression right;


    public OrExpression(Expression left, Expression right) {
        this.left  = left;
        this.right = right;
    }


    public final Object evaluate(EvaluationContext context) {
        // Right is evaluated only when left is falsy, and the result is always a Boolean, never
        // either operand.
        return (ExpressionSupport.truthy(left.evaluate(context)) || ExpressionSupport.truthy(right.evaluate(context)));
    }


    public final String toString() {
        return ("(" + left + "||" + right + ")");
    }
}
