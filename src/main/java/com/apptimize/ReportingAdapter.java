/*
 * An EventReporter that stays entirely in-process. Logging an event increments the counter of the
 * label's registry, flush notifies the listener at once, and the connection, error and shutdown
 * calls do nothing. It reports process id 0.
 */
package com.apptimize;

class ReportingAdapter extends EventReporter
{
    final private EventHandler handler;
    private ReporterListener listener = null;

    public ReportingAdapter(final EventHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public int getProcessId()
    {
        return 0;
    }

    @Override
    public void connect()
    {
    }

    @Override
    public void logEvent(final String label, String type, long timestamp, Object[] metaData)
    {
        // Only the label is used; type, timestamp and metadata are ignored.
        handler.getRegistry(label).getCounter().increment();
    }

    @Override
    public void logError(final String category, final String name, final long timestamp, final Object[] metaData)
    {

    }

    @Override
    public void setListener(final ReporterListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void flush()
    {
        // With no listener set, flush does nothing.
        if (listener != null)
        {
            listener.onFlushed();
        }
    }

    @Override
    public void disconnect()
    {
    }

    @Override
    public void shutdown()
    {

    }
}
