package com.ebay.tools.util;

/**
 * A message handler that also takes errors as text and throwable.
 */
public interface IErrorHandler extends IMessageHandler {
    public void error(String message, Throwable thrown);
}
