package shz.spring;

import java.util.function.Supplier;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The application context for code that Spring does not create (log converters, operation types).
 * Spring Boot runs it as the ApplicationContextInitializer listed in META-INF/spring.factories, so
 * the context is here before any bean is created and before the application logs its first line.
 */
public final class BeanContainer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    /**
     * Volatile, so a context set on one thread is seen on all others. It is null until initialize
     * has run.
     */
    private static volatile ApplicationContext context;

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static ApplicationContext getContext() {
        return context;
    }

    /**
     * The bean of that type, null when there is none.
     */
    public static <T> T get(Class<T> cls) {
        // Throws NullPointerException before initialize. getIfAvailable throws when several beans
        // match and none is primary.
        return context.getBeanProvider(cls).getIfAvailable();
    }

    /**
     * The bean of that type, else the supplier's value.
     */
    public static <T> T get(Class<? extends T> cls, Supplier<? extends T> supplier) {
        // The supplier is called only when there is no bean.
        final T bean = get(cls);
        return bean != null ? bean : supplier.get();
    }

}
