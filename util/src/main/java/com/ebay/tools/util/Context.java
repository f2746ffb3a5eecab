package com.ebay.tools.util;

import java.util.Stack;

/**
 * Process-wide context.
 */
public class Context {
    /**
     * The handler sources of the actions now running, innermost on top.
     */
    public static final Stack<IErrorHandlerSource> HANDLERS = new Stack<IErrorHandlerSource>();

    private Context() {
        Util.throwInstantiatingUtilityClassException(this);
    }
}
