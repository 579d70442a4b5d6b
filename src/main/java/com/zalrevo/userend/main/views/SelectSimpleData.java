/*
 * Pairs a display name with a request tag for a selectable item.
 */
package com.zalrevo.userend.main.views;

public class SelectSimpleData {
    public String name, requestTag;

    public SelectSimpleData(String name, String requestTag) {
        this.name = name;
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        // Only the name shows wherever toString is used to render the item.
        return name;
    }
}
