/*
 * Walks config trees. Applying a RootNode through the start's dataProvider fills its entries and
 * raises a duplicate-key event. A visitor that refuses a node stops the walk. A filter and a
 * PairHolder are driven by VisitorSink.
 */
package com.apptimize;

import static com.apptimize.FlagsAndOverridesTest.variant;
import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visitors and stacks walking the start's config tree. */
@RunWith(RobolectricTestRunner.class)
public class ConfigVisitorsTest {
    @Test
    public void startsTrackerTakesEnabledEntriesAndReportsADuplicateKey() {
        Initializer init = ExperimentConfigTest.start();
        List<Object> duplicates = new ArrayList<>();
        // The subscription is made before applyConfig, so the duplicate report raised while the
        // config is applied is caught.
        init.env.getEventRouter().subscribe(EventType.DUPLICATE_KEY, duplicates::add);
        // "k" twice in one variant is a mistake the tracker reports; activities count only in variant 7's range
        init.dataProvider.applyConfig(new RootNode(List.of(
                variant(7, List.of(), new KeyedLeafNode("k", 1), new KeyedNode("k"),
                        new VariantRangeNode(List.of(new IndexRange(7, 8)), List.of(new KeyedNode("in"))),
                        new VariantRangeNode(List.of(new IndexRange(0, 7)), List.of(new KeyedNode("out")))))));
        // "out" is left out because IndexRange(0, 7) does not cover variant 7, while IndexRange(7,
        // 8) does. The end is exclusive, as these two ranges show.
        assertEquals(Set.of("k", "in"), init.dataProvider.getEntries(ConfigScope.current()).keySet());
        assertEquals(1, duplicates.size());
    }

    static class Refuser extends VisitorBase {
        final List<ConfigNode> seen = new ArrayList<>();

        @Override
        public boolean visit(ConfigNode node) {
            seen.add(node);
            // Returning true only for the root lets the walk enter the root's children and no
            // deeper.
            return node instanceof RootNode;
        }
    }

    @Test
    public void filtersAndPairHandOnVisitors() {
        RootNode tree = new RootNode(List.of(new MapNode(List.of(), List.of(), List.of(new LeafNode())),
                new ListNode(List.of(), List.of(), List.of())));
        Refuser a = new Refuser(), b = new Refuser();
        assertFalse("the base hands each node kind to visit()", tree.accept(a));
        // The walk sees the root, then the MapNode. The MapNode is refused, so the walk stops
        // before the ListNode and accept gives false.
        assertEquals(2, a.seen.size());
        AcceptAllFilter all = new AcceptAllFilter(b);
        assertTrue(all.accept((MapNode) tree.getChildren().get(0)));
        assertFalse(all.accept((ListNode) tree.getChildren().get(1)));
        VisitorSink sink = new VisitorSink();
        new PairHolder(a, b).accept(sink);
        sink.walk(tree);
        // The sink's walk showed a the same two nodes again, taking it from 2 to 4.
        assertEquals(4, a.seen.size());
        assertEquals(3, b.seen.size());
    }
}
