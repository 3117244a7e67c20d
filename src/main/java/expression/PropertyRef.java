package expression;

import com.jalrerio.knxview.config.util.EvaluationContext;

/**
 * Reference to a project property, such as a list of items: <code>%name</code>.
 */
public final class PropertyRef implements Expression {

    private String name;


    public PropertyRef(String name) {
        this.name = name;
    }


    public final Object evaluate(EvaluationContext context) {
        // Returns the context's value unconverted, e.g. a list of items.
        return (context.getProperty(name));
    }


    public final String toString() {
        // Gives back the source syntax, e.g. "%name".
        return ("%" + name);
    }
}
