/*
 * Interface ApptimizeController delegates to. It covers dispatching built events with a delivery
 * mode, lifecycle control, queuing ids by prefix kind, and uploading JSON events over a given
 * connection with a boolean result.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * What {@link ApptimizeController} hands its events and its start, pause and stop to.
 */
interface ControllerDelegate {
    void dispatch(AbstractBuilder<?, ?> builder, DeliveryMode mode);

    void submit(String id);

    void flushAll();

    void start();

    void stop();

    void pause();

    void enqueueIds(Set<PrefixKind> prefixKinds);

    boolean upload(List<JSONObject> events, HttpURLConnection connection);

    boolean isDisabled();
}
