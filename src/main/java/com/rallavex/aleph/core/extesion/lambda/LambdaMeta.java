package com.rallavex.aleph.core.extesion.lambda;

import com.rallavex.aleph.core.exception.AlephReflectionException;
import com.rallavex.aleph.core.extesion.func.SerializableFunction;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;

/**
 * What a serializable getter reference says of itself: the class it was taken on and the method
 * it calls.
 */
public final class LambdaMeta {

    private final Class<?> instantiatedClass;
    private final String implMethodName;

    private LambdaMeta(Class<?> instantiatedClass, String implMethodName) {
        this.instantiatedClass = instantiatedClass;
        this.implMethodName = implMethodName;
    }

    /**
     * Reads the lambda's SerializedLambda. The instantiated class is the first parameter of the
     * instantiated method type, so User::id gives User though id() is declared in Model.
     */
    public static LambdaMeta extract(SerializableFunction func) {
        try {
            final Method writeReplace = func.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            final SerializedLambda lambda = (SerializedLambda) writeReplace.invoke(func);
            final String methodType = lambda.getInstantiatedMethodType();
            final String className = methodType.substring(2, methodType.indexOf(';')).replace('/', '.');
            return new LambdaMeta(Class.forName(className, false, func.getClass().getClassLoader()),
                lambda.getImplMethodName());
        } catch (ReflectiveOperationException | ClassCastException | StringIndexOutOfBoundsException e) {
            throw new AlephReflectionException("Not a serializable method reference: " + func, e);
        }
    }

    public Class<?> getInstantiatedClass() {
        return instantiatedClass;
    }

    public String getImplMethodName() {
        return implMethodName;
    }
}
