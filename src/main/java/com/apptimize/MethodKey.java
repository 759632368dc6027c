/*
 * A value key that identifies a method by its name, owning class, return type and position, for
 * use in hash-based lookups. Any of the four fields may be null.
 */
package com.apptimize;

class MethodKey
{
    private final String name;
    private final Class<?> owner;
    private final Class<?> returnType;
    private final Integer position;

    public MethodKey(String name, Class<?> owner, Class<?> returnType, Integer position)
    {
        this.name = name;
        this.owner = owner;
        this.returnType = returnType;
        this.position = position;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MethodKey methodKey = (MethodKey)o;

        // All four fields must match. A null field equals only a null field, so two keys with
        // every field null are equal.
        if (name != null ? !name.equals(methodKey.name) : methodKey.name != null) return false;
        if (owner != null ? !owner.equals(methodKey.owner) : methodKey.owner != null) return false;
        if (position != null ? !position.equals(methodKey.position) : methodKey.position != null) return false;
        return returnType != null ? returnType.equals(methodKey.returnType) : methodKey.returnType == null;
    }

    @Override
    public int hashCode()
    {
        // ValueSpec.enabled is read once, before hashing. When it is set, each call also bumps the
        // shared counter Task.value.
        boolean counting = ValueSpec.enabled;
        int result = name != null ? name.hashCode() : 0;
        // The fields are combined with multipliers 31, 37 and 41 in turn. The same four fields
        // feed equals, so equal keys hash equally; with every field null the result is 0.
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 37 * result + (returnType != null ? returnType.hashCode() : 0);
        result = 41 * result + (position != null ? position.hashCode() : 0);
        if (counting)
        {
            Task.value++;
        }
        return result;
    }
}
