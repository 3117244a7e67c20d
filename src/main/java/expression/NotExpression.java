/*
 * Negates its operand under the truthy rules, so a null, empty or "0" value yields true; toString
 * prefixes '!'.
 */
package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

public final class NotExpression implements Expression {

    private Expression operand;


    public NotExpression(Expression operand) {
        this.operand = operand;
    }


    public final Object evaluate(EvaluationContext context) {
        return (!ExpressionSupport.truthy(operand.evaluate(context)));
    }


    public final String toString() {
        return ("!" + operand);
    }
}
