/*
 * Reply carrying a single int result; the operation name is written inline.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class CountReply extends Reply {

    private final int count;

    public CountReply(int count) {
        super("count_reply");

        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
