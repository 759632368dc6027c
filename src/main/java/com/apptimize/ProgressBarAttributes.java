/*
 * Registers three ProgressBar attributes with an AttributeRegistry: two int attributes and one
 * boolean, each bound through a FieldReflector to a ProgressBar field. The attribute names and the
 * field names all come from the strings table filled in the static block. Each registration pairs
 * one table index for its attribute name with another for its field name, so changing the table
 * order changes every binding.
 */
package com.apptimize;

import android.widget.ProgressBar;

public class ProgressBarAttributes {
    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        strings = decoded;
    }

    // Decodes a string obfuscated with a repeating five-step XOR key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
    
    public static void registerProgressBarAttributes(final AttributeRegistry attributeRegistry) {
        // Attribute strings[3] binds to the int field strings[1], and attribute strings[5] to the
        // int field strings[0]; both use an IntegerConverter. Integer.TYPE passes the primitive
        // int class, not Integer.
        attributeRegistry.registerAndAttach(AttributeDescriptor.of(strings[3], ValueSpec.INTEGER, new IntegerConverter(), FieldReflector.forField(ProgressBar.class, Integer.TYPE, strings[1])));
        attributeRegistry.registerAndAttach(AttributeDescriptor.of(strings[5], ValueSpec.INTEGER, new IntegerConverter(), FieldReflector.forField(ProgressBar.class, Integer.TYPE, strings[0])));
        // The boolean attribute strings[4] uses a converter obtained for Boolean, and a field of
        // primitive boolean type named by strings[2].
        attributeRegistry.registerAndAttach(AttributeDescriptor.of(strings[4], ValueSpec.BOOLEAN, TypeConverter.forType(Boolean.class), FieldReflector.forField(ProgressBar.class, Boolean.TYPE, strings[2])));
    }
}
