/*
 * The one-method sink that each Message is passed to.
 */
package com.ebay.tools.util;

/**
 * Receives messages.
 */
public interface IMessageHandler {
    public void message(Message message);
}
