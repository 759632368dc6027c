/*
 * When run, builds a rule from a fixed key, the fragment's runtime class and the position captured
 * at construction, then applies it to the tracked tree using the host owner's config. The static
 * initializer computes the key once, so every instance shares the same string.
 */
package com.apptimize;

class FragmentCreatorTask extends Task {

    final Object fragment;
    final int pos;
    final ViewRegistryListener host;
    final TrackedTree rootNode;
    private static final String lookupKey;

    static {
        String encoded = "";
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        // XOR-decodes the string with a five-byte rolling key
        int i = 0;
        while (i < length) {
            char c = chars[i];
            int keyByte = 0;
            // The key byte depends only on the index modulo 5, so index 7 gives 7 % 5 = 2 and uses
            // 119.
            switch (i % 5) {
                case 0: {
                    keyByte = 73;
                    break;
                }
                case 1: {
                    keyByte = 96;
                    break;
                }
                case 2: {
                    keyByte = 119;
                    break;
                }
                case 3: {
                    keyByte = 22;
                    break;
                }
                default: {
                    keyByte = 65;
                    break;
                }
            }
            // XOR with the same key byte undoes itself, so each char is restored on its own, with
            // no dependence on its neighbours.
            char d = (char) (c ^ keyByte);
            chars[i] = d;
            i = i + 1;
        }

        // The interned result is stored once in a static field, so each task reads the same
        // instance without recomputing it.
        lookupKey = new String(chars).intern();
    }

    FragmentCreatorTask(ViewRegistryListener host, Object fragment, int position, TrackedTree rootNode) {
        this.host = host;
        this.fragment = fragment;
        this.pos = position;
        this.rootNode = rootNode;
    }

    @Override
    public void run() {
        RuleInfo rule = RuleFactory.create(lookupKey, fragment.getClass(), null, pos);
        rootNode.apply(rule, host.owner.config);
    }
}
