/*
 * Finds the public Throwable.addSuppressed(Throwable) method by reflection once, at class
 * initialization, and keeps it in a static field; the field stays null when Throwable has no such
 * method.
 */
package app.reflect;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public abstract class SuppressedMethods {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Method found = null;
        for (Method candidate : methods) {
            if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                Object[] parameterTypes = candidate.getParameterTypes();
                // Only a single-parameter overload whose parameter is exactly Throwable.class
                // matches.
                Object parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (Intrinsics.areEqual(parameterType, Throwable.class)) {
                    found = candidate;
                    break;
                }
            }
        }
        addSuppressedMethod = found;
        // Looks up getSuppressed; the result is not kept.
        for (int index = 0; index < methods.length && !Intrinsics.areEqual(methods[index].getName(), "getSuppressed"); index++) {
        }
    }
}
