/*
 * Exposes the package-level fields of an ApptimizeVar through public static getters, so code
 * outside the package can read a variable's default, name, type and nested type, plus a qualified
 * name that LeafNode.buildName builds from type, nested type and name.
 */
package com.apptimize;

/**
 *  Gives access to the internal fields of ApptimizeVar.
 */
public class ApptimizeVarAccessor
{
    public static <T> T getDefaultValue( ApptimizeVar<T> var )
    {
        return var.defaultValue;
    }

    public static String getName( ApptimizeVar<?> var )
    {
        return var.name;
    }

    public static String getType( ApptimizeVar<?> var )
    {
        return var.type;
    }

    public static String getNestedType( ApptimizeVar<?> var )
    {
        return var.nestedType;
    }

    public static String getQualifiedName( ApptimizeVar<?> var )
    {
        return LeafNode.buildName( var.type, var.nestedType, var.name );
    }
}
