// Stand-in for the library's DynamicOps, not the real one: the few primitives the stand-in codecs need.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    // Keys keep the map's iteration order.
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    // Entries whose value is empty (null) are left out, so they read as missing fields.
    DataResult<Map<String, T>> getMap(T input);
}
