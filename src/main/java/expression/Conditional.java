/*
 * Ternary node that evaluates to one of two branch expressions, chosen by the truthiness of its
 * condition.
 */
package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

public final class Conditional implements Expression {

    private Expression condition;
    private Expression ifTrue;
    private Expression ifFalse;


    public Conditional(Expression condition, Expression ifTrue, Expression ifFalse) {
        this.condition = condition;
        this.ifTrue    = ifTrue;
        this.ifFalse   = ifFalse;
    }


    public final Object evaluate(EvaluationContext context) {
        // Only the chosen branch is evaluated, so the other branch's side effects or exceptions
        // never happen.
        return (ExpressionSupport.truthy(condition.evaluate(context)) ?
            ifTrue.evaluate(context) : ifFalse.evaluate(context));
    }


    public final String toString() {
        return ("(" + condition + "?" + ifTrue + ":" + ifFalse + ")");
    }
}
