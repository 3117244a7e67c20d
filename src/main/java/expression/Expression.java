package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

/**
 * A node of a parsed expression tree. Evaluation may return null, as the null keyword does.
 */
public interface Expression {

    /**
     * Evaluates this expression in the given context.
     *
     * @param context The evaluation context.
     *
     * @return The resulting value.
     */
    Object evaluate(EvaluationContext context);

}
