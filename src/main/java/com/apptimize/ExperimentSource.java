/*
 * Reads the enrollment for the experiment's name from the request.
 */
package com.apptimize;

/**
 * A condition source reading the variant the user is enrolled in for the experiment of the given
 * name; unknown while the SDK is disabled.
 */
class ExperimentSource extends ConditionSource {
    private final Environment environment;

    ExperimentSource(String name, Environment environment) {
        super(name);
        this.environment = environment;
    }

    @Override
    Object lookup(Request request) {
        // Checked on every lookup, so switching the environment off takes effect at once, even for
        // sources already built.
        if (!environment.isEnabled()) {
            return null;
        }
        return request.getEnrollments().get(name);
    }
}
