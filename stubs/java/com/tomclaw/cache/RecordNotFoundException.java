/*
 * Stand-in for com.tomclaw.cache:cache (the tomclaw disk LRU cache), which Maven Central does not
 * serve: a small working replacement with only the members the app uses.
 */
package com.tomclaw.cache;

/** No record is kept under the given key. */
public class RecordNotFoundException extends Exception {
    public RecordNotFoundException() {
        super();
    }
}
