/*
 * Forwards activity lifecycle events to an ActivityWatcher: resuming any activity asks the watcher
 * to refresh, while pause and background events are ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbackAdapter implements ActivityLifecycleListener
{
    final ActivityWatcher owner;

    ActivityCallbackAdapter(ActivityWatcher owner)
    {
        this.owner = owner;
    }

    @Override
    public void onBackground()
    {
    }

    @Override
    public void onResume( Activity activity )
    {
        owner.refresh();
    }

    @Override
    public void onPause( Activity activity )
    {
    }
}
