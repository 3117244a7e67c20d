/*
 * Leaf node that returns its fixed value whatever the context; NULL, TRUE and FALSE are shared
 * instances that the parser returns for the matching keywords.
 */
package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

public final class Constant implements Expression {

    public static final Expression NULL = new Constant(null);
    public static final Expression TRUE = new Constant(Boolean.TRUE);
    public static final Expression FALSE = new Constant(Boolean.FALSE);

    private Object value;


    public Constant(Object value) {
        this.value = value;
    }


    public final Object evaluate(EvaluationContext context) {
        return (value);
    }


    public final String toString() {
        // A null value prints as the keyword null, the same text the parser reads as
        // Constant.NULL.
        return (value == null ? "null" : value.toString());
    }
}
