package com.calculator.ui;

/**
 * Holds one plotted function's flags and expression. Only the constructor sets the fields, and
 * there are no setters.
 */
public class GraphFunction {

    private String name;
    private boolean visible;
    private boolean enabled;
    private org.math.complex.Expression expression;
    private boolean filled;

    public GraphFunction(String name, boolean visible, boolean enabled, boolean filled, org.math.complex.Expression expression) {
        this.name = name;
        this.visible = visible;
        this.enabled = enabled;
        this.filled = filled;
        this.expression = expression;
    }

    boolean isVisible() {
        return visible;
    }

    boolean isEnabled() {
        return enabled;
    }

    org.math.complex.Expression getExpression() {
        return expression;
    }

    boolean isFilled() {
        return filled;
    }

    String getName() {
        return name;
    }
}
