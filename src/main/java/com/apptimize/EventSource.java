/*
 * Looks up the count by name, so an event that was never recorded gives null rather than zero.
 */
package com.apptimize;

/**
 * A condition source reading how many times the event of the given name was recorded.
 */
class EventSource extends ConditionSource {
    EventSource(String name) {
        super(name);
    }

    @Override
    Object lookup(Request request) {
        return request.getEvents().get(name);
    }
}
