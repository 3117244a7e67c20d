/*
 * Expression leaf that evaluates to whatever the context holds for its global name; toString gives
 * back the source form.
 */
package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

/**
 * Reference to a global feature flag: <code>@global:name</code>.
 */
public final class GlobalRef implements Expression {

    private String name;


    public GlobalRef(String name) {
        this.name = name;
    }


    public final Object evaluate(EvaluationContext context) {
        return (context.getGlobal(name));
    }


    public final String toString() {
        return ("@global:" + name);
    }
}
