/*
 * Expression leaf returning the context's value for its variable name; toString restores the
 * "$name" source form.
 */
package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

/**
 * Reference to another parameter of the same element: <code>$name</code>.
 */
public final class VariableRef implements Expression {

    private String name;


    public VariableRef(String name) {
        this.name = name;
    }


    public final Object evaluate(EvaluationContext context) {
        return (context.getVariable(name));
    }


    public final String toString() {
        return ("$" + name);
    }
}
