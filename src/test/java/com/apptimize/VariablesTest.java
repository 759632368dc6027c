/*
 * Declares three variables through Apptimize, applies a config whose variant sets each of them,
 * then an empty config, and reads each value through its ValueSupplier. A value is used only when
 * its type fits the variable, so the number 4 leaves the string variable at "red". With no variant
 * applied, every variable returns its declared default.
 */
package com.apptimize;

import static com.apptimize.FlagsAndOverridesTest.variant;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Variables the app declares give the value of the config the start applied, else their default. */
@RunWith(RobolectricTestRunner.class)
public class VariablesTest {
    @Test
    public void declaredVariablesUseVariantValueElseDefault() {
        DataProvider provider = ExperimentConfigTest.start().dataProvider;
        ValueSupplier<Double> speed = Apptimize.createDoubleVariable("speed", 1.5);
        ValueSupplier<String> color = Apptimize.createStringVariable("color", "red");
        ValueSupplier<List<String>> names = Apptimize.createObjectVariable("names", List.of("a"));
        // Creating a variable registers its name in VariableRegistry; other tests may have
        // registered more names, hence containsAll rather than equality.
        assertTrue(VariableRegistry.getAll().keySet().containsAll(List.of("speed", "color", "names")));
        provider.applyConfig(new RootNode(List.of(variant(3, List.of(), new KeyedLeafNode("speed", 3.5),
                new KeyedLeafNode("color", 4), new KeyedLeafNode("names", List.of("b"))))));
        assertEquals(3.5, speed.get(), 0);
        assertEquals("a number is no string: default", "red", color.get());
        assertEquals(List.of("b"), names.get());
        // An empty root removes the variant, and the suppliers return their defaults again, so get
        // reads the current config on every call.
        provider.applyConfig(new RootNode(List.of()));
        assertEquals(1.5, speed.get(), 0);
        assertEquals(List.of("a"), names.get());
    }
}
