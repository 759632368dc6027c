/*
 * Compares values loosely: numbers match when their double values differ by less than tolerance,
 * whatever their boxed types. deepEquals walks nested maps and lists recursively, mapsEqual
 * compares a single level of a string-keyed map, and equalsNullSafe is a null-tolerant equals.
 * Both map comparisons send numeric pairs through numbersEqual.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueComparator {
    private static double tolerance = 0.0001D;

    public static boolean deepEquals(Object v1, Object v2) {
        int flag = ComputedValue.branchFlag;
        if (v1 == v2) {
            return true;
        }
        if (v1 == null || v2 == null) {
            return false;
        }
        if ((v1 instanceof Number)  && (v2 instanceof Number))
        {
            return numbersEqual((Number) v1, (Number) v2);
        }
        else if ((v1 instanceof Map) && (v2 instanceof Map))
        {
            // Checks the union of both key sets, and get returns null for an absent key as for a
            // null value, so {a=null} equals an empty map.
            Map map = (Map) v1;
            Map otherMap = (Map) v2;
            Set keys = new HashSet();
            keys.addAll(map.keySet());
            keys.addAll(otherMap.keySet());
            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                Object key = iterator.next();
                if (!deepEquals(map.get(key), otherMap.get(key))) {
                    return false;
                }
                if (flag != 0) {
                    break;
                }
            }

            return true;
        }
        else if ((v1 instanceof List) && (v2 instanceof List))
        {
            List list = (List) v1;
            List otherList = (List) v2;
            // Order matters: [1, 2] does not equal [2, 1].
            if (list.size() != otherList.size()) {
                return false;
            }
            for (int i = 0; i < list.size(); i++) {
                if (!deepEquals(list.get(i), otherList.get(i))) {
                    return false;
                }
                if (flag != 0) {
                    break;
                }
            }

            return true;
        }
        else
        {
            return v1.equals(v2);
        }
    }

    public static boolean equalsNullSafe(Object lhs, Object rhs)
    {
        if (lhs == rhs)
        {
            return true;
        }
        else if (lhs == null)
        {
            return false;
        }
        else
        {
            // Reached only with lhs non-null; a null rhs goes to equals(null), which returns false
            // under the equals contract.
            return lhs.equals(rhs);    
        }
    }

    public static boolean mapsEqual(Map<String, Object> map1, Map<String, Object> map2)
    {
        int flag = ComputedValue.branchFlag;
        // Unlike deepEquals, the key sets must match exactly, so {a=null} differs from an empty
        // map; both maps must be non-null.
        if (!map1.keySet().equals(map2.keySet())) {
            return false;
        }
        Iterator iterator = map1.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String)iterator.next();
            Object value1 = map1.get(key);
            Object value2 = map2.get(key);
            if (value1 != null && value2 != null) {
                // Only top-level numbers get the tolerance; nested maps or lists fall to equals,
                // where their numbers compare exactly.
                if (((value1 instanceof Number) && value2 instanceof Number)) {
                    if (!numbersEqual((Number) value1,(Number)value2)) {
                        return false;
                    }
                }
                else if (!value1.equals(value2)) {
                    return false;
                }
            }
            else
            {
                // With at least one side null, the pair matches only when both are null.
                if (value1 != value2) {
                    return false;
                }
                continue;
            }

            if (flag != 0) {
                break;
            }
        }
     	return true;
   }

   public static boolean numbersEqual(Number num1, Number num2) {
      // Integer 1 and Double 1.00005 match, since the difference 0.00005 is below 0.0001; 1 and
      // 1.0002 do not.
      return Math.abs(num1.doubleValue() - num2.doubleValue()) < tolerance;
   }
}
