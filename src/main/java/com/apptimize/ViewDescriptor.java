/*
 * Builds a JSON description of a view in its constructor: the numeric id always, the id's resource
 * entry name when the view has an id, and the content description as text when it has one.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names a view for the editor: its id, the id's resource name and its content description.
 */
final class ViewDescriptor extends JSONObject {
    /** The keys: hidden strings, blank in this source. */
    private static final String ID = "".intern();
    private static final String NAME = "".intern();
    private static final String DESCRIPTION = "".intern();

    ViewDescriptor(ViewNode node, View view) {
        try {
            put(ID, view.getId());
            if (view.getId() != View.NO_ID) {
                put(NAME, view.getResources().getResourceEntryName(view.getId()));
            }
            if (view.getContentDescription() != null) {
                put(DESCRIPTION, view.getContentDescription().toString());
            }
        } catch (JSONException | Resources.NotFoundException e) {
            ApptimizeLogger.verbose(ViewNode.tag, String.valueOf(e));
        }
    }
}
