/*
 * Holds one targeting evaluation's inputs: identity fields fixed at construction, plus maps and a
 * set that callers fill through the getters. The getters return the live collections, not copies.
 * A ValueProvider built over the request exposes its public getters by name.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the targeting conditions are evaluated against: the app's and user's identity and
 * attributes, and the values a condition source may look up (events recorded, experiment
 * enrollments, forced variants, URL templates and the responses fetched from them).
 */
class Request {
    private final String appKey;
    private final String deviceId;
    private final String userId;
    private final String appVersion;
    private final Map<String, Object> attributes;
    private final long sequenceNumber;
    private final long time;
    private final int port;
    private final Map<String, Object> events = new HashMap<>();
    private final Map<String, Object> enrollments = new HashMap<>();
    private final Map<String, String> urlTemplates = new HashMap<>();
    private final Map<String, Object> responses = new HashMap<>();
    private final Set<Long> forcedVariants = new HashSet<>();

    Request(String appKey, String deviceId, String userId, String appVersion, Map<String, Object> attributes,
            long sequenceNumber, long time, int port) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.userId = userId;
        this.appVersion = appVersion;
        // A null attribute map becomes a new empty one, so getUserAttributes never returns null. A
        // non-null map is stored as given, so the caller's later changes show through.
        this.attributes = attributes == null ? new HashMap<String, Object>() : attributes;
        this.sequenceNumber = sequenceNumber;
        this.time = time;
        this.port = port;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public long getTime() {
        return time;
    }

    /**
     * Package-private, unlike the identity getters, so it is not among the public getters a
     * ValueProvider exposes.
     */
    int getPort() {
        return port;
    }

    Map<String, Object> getUserAttributes() {
        return attributes;
    }

    /** Event counts by event name. */
    Map<String, Object> getEvents() {
        return events;
    }

    /** Variant names by experiment name. */
    Map<String, Object> getEnrollments() {
        return enrollments;
    }

    /** URL templates by query parameter key. */
    Map<String, String> getUrlTemplates() {
        return urlTemplates;
    }

    /** Responses by the URL they were fetched from. */
    Map<String, Object> getResponses() {
        return responses;
    }

    /** Ids of the variants forced on for this request. */
    Set<Long> getForcedVariants() {
        return forcedVariants;
    }

    /** The request's public getters, by name. */
    ValueProvider getValueProvider() {
        // Each call makes a new provider, all reading this same request.
        return new ValueProvider(this);
    }
}
