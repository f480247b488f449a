// Stand-in for the Apptimize A/B testing SDK's ApptimizeVar: a dynamic variable that holds its default.
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * A variable that an experiment could change. No experiment runs here, so its value is the
 * default it was created with.
 *
 * @param <T> the type of the value
 */
public class ApptimizeVar<T> {

    private final String mName;
    private final T mDefaultValue;

    private ApptimizeVar(String name, T defaultValue) {
        mName = name;
        mDefaultValue = defaultValue;
    }

    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    public static ApptimizeVar<List<Integer>> createListOfIntegers(String name, List<Integer> defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    public static ApptimizeVar<Map<String, Integer>> createMapOfIntegers(String name, Map<String, Integer> defaultValue) {
        return new ApptimizeVar<>(name, defaultValue);
    }

    /**
     * The variable's value: its default.
     */
    public T value() {
        return mDefaultValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mDefaultValue;
    }
}
