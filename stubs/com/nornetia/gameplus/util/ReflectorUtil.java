// Small replacement for the platform utilities' reflection helper (com.nornetia.gameplus), which no
// registry serves: a real reflective call of a static method.
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.log.LogDebugger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectorUtil {
    /**
     * Calls the public static method of that name whose parameter count matches the arguments and
     * returns its result, or null when it cannot be called. An Error that the method throws, such as
     * UnsatisfiedLinkError from a native method, reaches the caller.
     */
    public static Object invoke(String className, String methodName, Object... args) {
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    return method.invoke(null, args);
                }
            }
            LogDebugger.exception("no method " + className + "." + methodName);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            LogDebugger.exception(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            LogDebugger.exception(e.toString());
        }
        return null;
    }
}
