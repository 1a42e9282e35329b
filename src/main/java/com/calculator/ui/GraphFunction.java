/*
 * Holds one plotted function's name, its expression and three display flags, fixed at construction
 * because only getters are exposed.
 */
package com.calculator.ui;

public class GraphFunction {

    private String name;
    private boolean hidden;
    private boolean functionOfY;
    private org.math.complex.Expression expression;
    private boolean dotted;

    /**
     * The expression object is stored as given and handed back by getExpression, so it stays
     * shared with the caller.
     */
    public GraphFunction(String name, boolean hidden, boolean functionOfY, boolean dotted, org.math.complex.Expression expression) {
        this.name = name;
        this.hidden = hidden;
        this.functionOfY = functionOfY;
        this.dotted = dotted;
        this.expression = expression;
    }

    boolean isHidden() {
        return hidden;
    }

    boolean isFunctionOfY() {
        return functionOfY;
    }

    org.math.complex.Expression getExpression() {
        return expression;
    }

    boolean isDotted() {
        return dotted;
    }

    String getName() {
        return name;
    }
}
