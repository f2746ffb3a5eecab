package com.ebay.tools.util;

/**
 * An error handler whose messages can be read back.
 */
public interface IErrorHandlerSource extends IErrorHandler, IMessageSource {
}
