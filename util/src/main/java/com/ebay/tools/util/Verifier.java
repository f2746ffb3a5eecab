package com.ebay.tools.util;

public class Verifier {

    private final IMessageHandler sink;

    /**
     * Instantiate with a message handler.
     * 
     * @param sink IMessageHandler instance. May not be null.
     */
    public Verifier(IMessageHandler sink) {
        this.sink = Util.nonNull(sink);
    }

    /**
     * Describe which of the items are null, using the matching names or "item[i]".
     *
     * @return a message listing the null items, or null if there are none.
     */
    public String nullErrors(String[] names, Object... items) {
        // For example, names {"a", "b"} with items (x, null, null) give "null b, item[2]". The
        // result is null, never empty, when nothing is null or items is null.
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < items.length; i++) {
            Object item = items[i];
            if (item == null) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                String name;
                // names may be null, shorter than items or contain nulls. Any position without a
                // name falls back to its index.
                if (names == null || i >= names.length || names[i] == null) {
                    name = "item[" + i + "]";
                } else {
                    name = names[i];
                }
                sb.append(name);
            }
        }
        if (sb.length() > 0) {
            return "null " + sb;
        } else {
            return null;
        }
    }
}
