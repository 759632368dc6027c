/*
 * fromJson narrows with intValue, so 3.9 gives 3 and the long 4294967301 keeps only its low 32
 * bits, giving 5; toJson passes the Integer back unchanged as a Number.
 */
package com.apptimize;

/**
 * Carries an integer attribute: a JSON number of any width becomes the int the view's setter takes.
 */
public class IntegerConverter implements JsonMapper<Number, Integer> {
    @Override
    public Class<Number> getType() {
        return Number.class;
    }

    @Override
    public Class<? extends Integer> getEntityClass() {
        return Integer.class;
    }

    @Override
    public Integer fromJson(Number value) {
        return value.intValue();
    }

    @Override
    public Number toJson(Integer value) {
        return value;
    }
}
