/*
 * A view node whose rule description includes the view's position, and which rebuilds itself
 * whenever that position changes.
 */
package com.apptimize;

import android.view.View;

public class PositionedViewNode extends ViewNode {
    private static final String methodName;
    private Integer position;

    public PositionedViewNode(View view, Snapshot snapshot, Integer position, TreeNodeFactory factory) {
        super(view, snapshot, null, factory);
        this.position = position;
        // Runs after the position is assigned, so describeView already sees it.
        refresh();
    }

    public void setPosition(Integer position) {
        this.position = position;
        // Every new position, null included, triggers a refresh.
        refresh();
    }

    @Override
    protected RuleInfo describeView(View view) {
        // The rule is built from the view's class, the fixed method name and the current position,
        // which may be null.
        return RuleFactory.create(view.getClass(), methodName, position);
    }

    static {
        // Builds methodName once by XORing each character with one of five key characters chosen
        // by its index modulo 5, then interns the result.
        final char[] charArray = "".toCharArray();
        // XOR-decode each character
        int i = 0;
        while (i < charArray.length) {
            final char c = charArray[i];
            final int n = i % 5;
            char c2 = '\0';
            switch (n) {
                case 0: {
                    c2 = 'r';
                    break;
                }
                case 1: {
                    c2 = 'K';
                    break;
                }
                case 2: {
                    c2 = '\u001c';
                    break;
                }
                case 3: {
                    c2 = '`';
                    break;
                }
                default: {
                    c2 = 't';
                    break;
                }
            }
            charArray[i] = (char)(c ^ c2);
            i++;
        }
        methodName = new String(charArray).intern();
    }
}
