package com.apptimize;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: dynamic variables give the value of the config the DataProvider applied, else their default. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJ11Test {
    @Test
    public void variablesUseVariantValueElseDefault() {
        ApptimizeVar<Double> speed = new ApptimizeVar<>("speed", "double", null, 1.5);
        ApptimizeVar<List<String>> names = new ApptimizeVar<>("names", "array", "string", List.of("a"));
        assertTrue(VariableRegistry.getAll().get("speed").contains(speed));
        assertEquals("array.string.names", ApptimizeVarAccessor.getQualifiedName(names));
        DoubleVariable d = new DoubleVariable(2.0, "speed", new ApptimizeOptions());
        StringVariable s = new StringVariable("x", "speed", new ApptimizeOptions());
        ObjectVariable o = new ObjectVariable(List.of("a"), names, new ApptimizeOptions());
        Apptimize.initializer = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        TaskRunner.runAndWait(() -> { });
        DataProvider provider = Apptimize.getInitializer().dataProvider;
        provider.applyConfig(new ArrayNode(List.of()));
        assertEquals(2.0, d.get(), 0);
        provider.applyConfig(new ArrayNode(List.of(new KeyedLeafNode("speed", 3), new KeyedLeafNode("names", List.of("b")))));
        assertEquals(3.0, d.get(), 0);
        assertEquals("a number is no string: default", "x", s.get());
        assertEquals(List.of("b"), o.get());
        ApptimizeVar<Double> again = new ApptimizeVar<>("speed", "double", null, 9.0);
        assertSame(speed, new ApptimizeVarFetcher(again).get());
    }
}
