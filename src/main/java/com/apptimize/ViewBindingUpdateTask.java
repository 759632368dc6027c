/*
 * Reapplies a view node's property bindings to one view. A first pass resolves each binding's
 * event to an attribute descriptor and collects those found, and the set goes to the node's
 * applyOverridesExcept. A second pass reads each bound attribute, saves its original value in the
 * node's overrides the first time, and writes the binding's value only when it differs, logging
 * bindings that can't be resolved and failures to read or write. A layout request follows only if
 * something was written and overrides exist.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewBindingUpdateTask extends Task {

    final View view;
    final ViewNode node;

    ViewBindingUpdateTask(ViewNode viewNode, View view) {
        node = viewNode;
        this.view = view;
    }

    @Override
    public void run() {
        final boolean b = TreeNodeFactory.debugEnabled;
        // A HashSet, so two bindings that resolve to the same descriptor add it only once.
        final Set<AttributeDescriptor> set = new HashSet<AttributeDescriptor>();
        for (final MappingRecord propertyBinding : node.state.getBindings()) {
            final AttributeDescriptor attributeDescriptor = node.propertyReader.find(this.view, propertyBinding.getEvent());
            if (attributeDescriptor != null) {
                set.add(attributeDescriptor);
            }
            if (b) {
                break;
            }
        }

        // Runs between the passes, so it sees only the descriptors collected above and comes
        // before any write made by this task.
        node.applyOverridesExcept(set);
        // Becomes true once any binding actually writes; it stays false when every bound value
        // already matches.
        boolean needLayout = false;

        for (final MappingRecord propertyBinding : node.state.getBindings()) {
            final AttributeDescriptor attributeDescriptor = node.propertyReader.find(this.view, propertyBinding.getEvent());
            if (attributeDescriptor == null) {
                // An unresolved binding is logged with the view and event, using the format string
                // at index 1.
                ApptimizeLogger.warning(ViewNode.tag, String.format(ViewBindingUpdateTask.lookupStrings[1], this.view.toString(), propertyBinding.getEvent()));
                if (!b) {
                    continue;
                }
            }
            // The node is marked as updating during the read and write, and the earlier value is
            // restored in finally, so a call made while the flag was already set leaves it set.
            final boolean updating = node.updating;
            node.updating = true;
            try {
                boolean value = false;
                final Object read = attributeDescriptor.read(this.view);
                // Only the first value read is kept as the original, so a later run never replaces
                // it with a value this task wrote. Example: original text X, binding Y; the first
                // run stores X and writes Y, and a second run reads Y, keeps X and skips the
                // write.
                if (!node.overrides.containsKey(attributeDescriptor)) {
                    node.overrides.put(attributeDescriptor, read);
                }
                // Comparing before writing avoids setting a value the view already has, which
                // keeps needLayout false for bindings already in place.
                if (!JsonMapHelper.areEqual(read, propertyBinding.getValue())) {
                    attributeDescriptor.setValue(this.view, propertyBinding.getValue());
                    value = true;
                }
                // The |= keeps needLayout true once set; a later binding that already matches
                // can't clear it.
                needLayout |= value;
            }
            catch (final JSONException e) {
                // Failures are logged per attribute with the prefix at index 2 or 0, and the loop
                // carries on with the next binding.
                ApptimizeLogger.warningTagged(ViewNode.tag, ViewBindingUpdateTask.lookupStrings[2] + attributeDescriptor.getName(), e);
            }
            catch (final BindingException e) {
                ApptimizeLogger.warningTagged(ViewNode.tag, ViewBindingUpdateTask.lookupStrings[0] + attributeDescriptor.getName(), e);
            }
            finally {
                node.updating = updating;
            }
            if (b) {
                break;
            }
        }
        // The layout request needs both a write in this run and a non-empty override map.
        if (!node.overrides.isEmpty()) {
            if (needLayout) {
                this.view.requestLayout();
            }
        }
    }

    /**
     * Index map from the uses above: 0 is the log prefix for BindingException, 1 the format string
     * for an unresolved binding, and 2 the log prefix for JSONException.
     */
    private static final String[] lookupStrings;
    // Each string is XOR-decoded with a five-byte rolling key
    static {
        // Slots are filled one block at a time, and the array is assigned to the static field only
        // after all three are set.
        String[] strings = new String[3];

        {
            // Slot 0: the prefix logged with the attribute name on BindingException.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                // The key cycles by index modulo 5, for example index 8 gives 8 % 5 = 3 and uses
                // 23; the blocks below use the same cycle.
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 5;
                        break;
                    }
                    case 1: {
                        keyByte = 79;
                        break;
                    }
                    case 2: {
                        keyByte = 19;
                        break;
                    }
                    case 3: {
                        keyByte = 23;
                        break;
                    }
                    default: {
                        keyByte = 15;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[0] = new String(chars).intern();
        }

        {
            // Slot 1: the format string for an unresolved binding, filled with the view and the
            // event.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 5;
                        break;
                    }
                    case 1: {
                        keyByte = 79;
                        break;
                    }
                    case 2: {
                        keyByte = 19;
                        break;
                    }
                    case 3: {
                        keyByte = 23;
                        break;
                    }
                    default: {
                        keyByte = 15;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[1] = new String(chars).intern();
        }

        {
            // Slot 2: the prefix logged with the attribute name on JSONException.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 5;
                        break;
                    }
                    case 1: {
                        keyByte = 79;
                        break;
                    }
                    case 2: {
                        keyByte = 19;
                        break;
                    }
                    case 3: {
                        keyByte = 23;
                        break;
                    }
                    default: {
                        keyByte = 15;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[2] = new String(chars).intern();
        }

        lookupStrings = strings;
    }
}
