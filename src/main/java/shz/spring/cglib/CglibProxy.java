/*
 * Wraps a bean in a cglib subclass proxy that hands each call, apart from methods declared on
 * Object, to a caller-supplied function along with the call's details. Object methods such as
 * toString and equals go straight to the wrapped bean by reflection. The function's result is
 * checked against the method's return type before it is returned to the caller. getProxy builds a
 * new Enhancer, and thus a new proxy class, on every call.
 */
package shz.spring.cglib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;

import shz.AccessibleHelp;
import shz.PRException;
import shz.Validator;
import shz.msg.ServerFailure;

public final class CglibProxy<T> implements MethodInterceptor
{
    /**
     * Passed to the executor: the proxy, the wrapped bean, the invoked method, its arguments and
     * the MethodProxy, with which the executor can reach the bean's real method.
     */
    public static final class CglibProxyInvokeParam
    {
        Object proxy;
        Object bean;
        Method                 method;
        Object[]               args;
        MethodProxy            methodProxy;

        public Object getProxy()
        { return proxy; }

        public Object getBean()
        { return bean; }

        public Method getMethod()
        { return method; }

        public Object[] getArgs()
        { return args; }

        public MethodProxy getMethodProxy()
        { return methodProxy; }

        CglibProxyInvokeParam(Object proxy,
                              Object bean,
                              Method method,
                              Object[] args,
                              MethodProxy methodProxy)
        {
            this.proxy = proxy;
            this.bean = bean;
            this.method = method;
            this.args = args;
            this.methodProxy = methodProxy;
        }
    }

    private final T bean;
    private final Function<CglibProxyInvokeParam, ?> executor;

    private CglibProxy(T bean, Function<CglibProxyInvokeParam, ?> executor)
    {
        this.bean = bean;
        this.executor = executor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object intercept(Object proxy, Method method, Object[] args, MethodProxy methodProxy)
    {
        // Methods declared on Object skip the executor and run on the wrapped bean; reflection
        // failures are wrapped in PRException.
        if (method.getDeclaringClass() == Object.class)
        {
            try
            { return method.invoke(bean, args); }
            catch (IllegalAccessException
                    | IllegalArgumentException
                    | InvocationTargetException e)
            { throw PRException.of(e); }
        }

        Object invoke = executor.apply(new CglibProxyInvokeParam(proxy, bean, method, args, methodProxy));
        // Void methods return null whatever the executor produced.
        if (method.getReturnType() == Void.TYPE) return null;
        // A null result for a primitive return type is rejected through
        // ServerFailure.NoSuchMethodException, since it could not be unboxed.
        ServerFailure.NoSuchMethodException.requireNon(invoke == null && method.getReturnType().isPrimitive());
        if (invoke == null) return null;
        // The result must be castable to the declared return type; for example, a String returned
        // for a method declared to return Integer is rejected.
        ServerFailure.NoSuchMethodException.requireNon(!AccessibleHelp.canCast(invoke.getClass(), method.getReturnType()));
        return invoke;
    }

    public static <T> T getProxy(T bean, Function<CglibProxyInvokeParam, ?> executor, String path)
    {
        Validator.requireNonAnyNull(bean, executor);

        if (Validator.nonBlank(path))
        {
            // This is a JVM-wide system property and stays set for later cglib class generation.
            System.setProperty("cglib.debugLocation", path);
        }

        Enhancer enhancer = new Enhancer();
        // The proxy subclasses the bean's runtime class, so that class must be non-final, and
        // create() needs a no-argument constructor; the proxy's own fields go unused, and calls
        // act on the wrapped bean.
        enhancer.setSuperclass(bean.getClass());
        // With the cache off, each getProxy call generates a new proxy class instead of reusing an
        // earlier one.
        enhancer.setUseCache(false);
        enhancer.setCallback(new CglibProxy<>(bean, executor));
        return (T) enhancer.create();
    }

    public static <T> T getProxy(T bean, Function<CglibProxyInvokeParam, ?> executor)
    { return getProxy(bean, executor, null); }
}
