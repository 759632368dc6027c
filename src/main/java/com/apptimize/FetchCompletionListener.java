/*
 * Counts down a batch of tag fetches and completes a callback when the last one finishes. Each tag
 * result goes to the batch's parent first, and only then is the counter decremented. A removed tag
 * counts as finished only under the IGNORE failure policy, and only after a warning is logged.
 */
package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class FetchCompletionListener implements TagListener
{
    /**
     * Handed in by the caller; completion fires on the decrement that reaches exactly zero, so
     * with a start of 2 the first result leaves 1 and the second completes the callback.
     */
    final AtomicInteger fetchesRemaining;
    final Task completionCallback;
    private static final String failureMessage = decode("");
    final FailurePolicy failurePolicy;
    final FetchBatch owner;

    // Reverses the XOR masking of the stored string
    private static String decode(String encoded)
    {
        final char[] chars = encoded.toCharArray();

        for (int index = 0; index < chars.length; index++)
        {
            final int key;

            switch (index % 5)
            {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 46;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars).intern();
    }

    FetchCompletionListener(FetchBatch owner, AtomicInteger fetchesRemaining,
                            Task completionCallback, FailurePolicy failurePolicy)
    {
        this.owner = owner;
        this.fetchesRemaining = fetchesRemaining;
        this.completionCallback = completionCallback;
        this.failurePolicy = failurePolicy;
    }

    @Override
    public void onTagsChanged(String containerTag, Set <String> tags)
    {
        // Results are forwarded before the decrement, so the parent has seen every set of tags by
        // the time the callback is completed.
        owner.parent.onTagsFetched(containerTag, tags);

        if (fetchesRemaining.decrementAndGet() == 0)
        {
            owner.parent.callbacks.complete(completionCallback);
        }
    }

    @Override
    public void onTagRemoved(String containerTag)
    {
        // Under any other policy the removal is not counted, so the counter stays above zero and
        // this listener does not complete the callback.
        if (failurePolicy == FailurePolicy.IGNORE)
        {
            ApptimizeLogger.warningTagged( ConfigManager.TAG, failureMessage );

            if (fetchesRemaining.decrementAndGet() == 0)
            {
                owner.parent.callbacks.complete(completionCallback);
            }
        }
    }
}
