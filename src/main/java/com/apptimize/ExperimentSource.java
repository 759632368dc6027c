package com.apptimize;

/**
 * A condition source reading the variant the user is enrolled in for the experiment of the given
 * name; unknown while the SDK is disabled.
 */
class ExperimentSource extends ConditionSource {
    private final Analytics context;

    ExperimentSource(String name, Analytics context) {
        super(name);
        this.context = context;
    }

    @Override
    Object lookup(Request request) {
        if (!context.isEnabled()) {
            return null;
        }
        return request.getEnrollments().get(name);
    }
}
