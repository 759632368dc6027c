/*
 * Adds no behavior; it only gives the base source a distinct type.
 */
package com.apptimize;

/**
 * A condition source reading the user attribute (tag) of the given name, as the base source does.
 */
class TagSource extends ConditionSource {
    TagSource(String name) {
        super(name);
    }
}
