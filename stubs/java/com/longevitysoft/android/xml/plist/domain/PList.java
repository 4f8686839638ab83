// Stand-in for com.longevitysoft.android.xml.plist.domain.PList (android-plist-parser, never
// published to a registry): the parsed plist document.
package com.longevitysoft.android.xml.plist.domain;

public class PList {
    private final Object rootElement;

    public PList(Object rootElement) {
        this.rootElement = rootElement;
    }

    /** The top value: a Map, List, String, Long, Double, Boolean, Date or byte[]. */
    public Object getRootElement() {
        return rootElement;
    }
}
