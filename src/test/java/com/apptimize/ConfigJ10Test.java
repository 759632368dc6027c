package com.apptimize;

import static com.apptimize.ConfigJ9Test.variant;
import static com.apptimize.ConfigRulesTest.*;
import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the visitors and stacks walking a config tree. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJ10Test {
    @Test
    public void trackerRecordsEnabledVariantsEntriesAndDuplicates() throws Exception {
        Request req = request(new HashMap<String, Object>(Map.of("age", 30)));
        EventData data = new EventData(List.of(), List.of());
        ArrayNode tree = new ArrayNode(List.of(
                variant(7, List.of(), new KeyedLeafNode("k", 1), new KeyedNode("k"), new EventNode(data),
                        new ActivityEvent(List.of(new IndexRange(7, 8)), List.of(new KeyedNode("in"))),
                        new ActivityEvent(List.of(new IndexRange(0, 7)), List.of(new KeyedNode("out")))),
                variant(9, List.of(new Criterion(single("age", Operator.LESS_THAN, 18))), new KeyedNode("off"))));
        Analytics env = new Analytics();
        List<Object> duplicates = new ArrayList<>();
        env.getEventRouter().subscribe(EventType.DUPLICATE_KEY, duplicates::add);
        Map<Long, EventRecord> pending = new HashMap<>(), results = new HashMap<>();
        Map<String, KeyedNode> entries = new HashMap<>();
        List<EventData> records = new ArrayList<>();
        EventTracker tracker = new EventTracker(pending, results, new HashSet<>(), entries, new HashMap<>(), records, env);
        RequestTargeting targeting = new RequestTargeting(req);
        EventTracker.assignEnabled(tracker, targeting.gate);
        EventTracker.assignSource(tracker, targeting.owner);
        VisitorSink sink = new VisitorSink();
        new RequestVisitor(targeting).accept(sink);
        sink.add(tracker);

        assertTrue(sink.walk(tree));
        assertEquals(Set.of(7L), results.keySet());
        assertEquals(Set.of("k", "in"), entries.keySet());
        assertEquals(1, duplicates.size());
        assertEquals(List.of(data), records);

        pending.putAll(results);
        sink.walk(tree);
        assertEquals(2, results.get(7L).count);
    }

    static class Refuser extends VisitorBase {
        final List<Message2> seen = new ArrayList<>();

        @Override
        public boolean visit(Message2 node) {
            seen.add(node);
            return node instanceof ArrayNode;
        }
    }

    @Test
    public void filtersAndPairHandOnVisitors() {
        ArrayNode tree = new ArrayNode(List.of(new MapNode(List.of(), List.of(), List.of(new NullNode())),
                new ListNode(List.of(), List.of(), List.of())));
        Refuser a = new Refuser(), b = new Refuser();
        assertFalse("the base hands each node kind to visit()", tree.accept(a));
        assertEquals(2, a.seen.size());
        AcceptAllFilter all = new AcceptAllFilter(b);
        assertTrue(all.accept((MapNode) tree.getChildren().get(0)));
        assertFalse(all.accept((ListNode) tree.getChildren().get(1)));
        VisitorSink sink = new VisitorSink();
        new PairHolder(a, b).accept(sink);
        sink.walk(tree);
        assertEquals(4, a.seen.size());
        assertEquals(3, b.seen.size());
    }
}
