/*
 * Callback for a feature tag whose running experiment set changed or was removed.
 */
package com.apptimize;

import java.util.Set;

interface TagListener {
    public void onTagsChanged(String featureTag, Set<String> runningExperiments);
    public void onTagRemoved(String featureTag);
}
