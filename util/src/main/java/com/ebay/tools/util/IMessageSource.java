package com.ebay.tools.util;

import java.util.List;

/**
 * Holds messages that can be visited or copied out.
 */
public interface IMessageSource {
    public boolean isEmpty();

    public boolean visitMessages(Util.Visitor<Message> visitor, Util.Visits.LoopAction todo);

    public List<Message> allMessages();
}
