/*
 * Exposes the two criteria lists separately, so targeting code can check each by its own rule.
 */
package com.apptimize;

import java.util.List;

/**
 * A node that targeting gates: its first list of criteria must hold for it to be enabled, its
 * second list, when not empty, forces it on when all hold.
 */
interface ListProvider {
    List<Criterion> getFirstList();

    List<Criterion> getSecondList();
}
