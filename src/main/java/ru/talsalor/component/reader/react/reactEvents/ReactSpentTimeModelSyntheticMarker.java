/*
 * Holds no state or behaviour; the class serves only as a type.
 */
package ru.talsalor.component.reader.react.reactEvents;

public class ReactSpentTimeModelSyntheticMarker {
}
