/*
 * Registers default beans for a Spring Boot application: three string-to-time converters plus a
 * logging converter, a Jackson customizer built on those converters, a servlet filter over every
 * URL, method-level validation, and an around-advice that records calls to methods annotated with
 * Record. The three time converters feed the customizer, which is only created when all of them
 * exist. The record advice feeds the advisor, which binds it to an annotation pointcut. At runtime
 * the advice shares per-thread state through OperationType's thread-locals, setting one before the
 * call and clearing all three after it.
 */
package shz.spring;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Objects;

import javax.servlet.DispatcherType;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

import shz.AccessibleHelp;
import shz.PRException;
import shz.TimeHelp;
import shz.spring.converter.LogConverter;
import shz.spring.converter.StringToDateConverter;
import shz.spring.converter.StringToLocalDateConverter;
import shz.spring.converter.StringToLocalDateTimeConverter;
import shz.spring.filter.ReusableRequestFilter;
import shz.spring.record.OperationType;
import shz.spring.record.Record;

/**
 * Every bean here can be switched off through its own property and defaults to on when the
 * property is absent; most also back off when the application defines a bean of the same type or
 * name. Taken before JacksonAutoConfiguration, so Boot's own customizer does not count as one.
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureBefore(JacksonAutoConfiguration.class)
@SuppressWarnings({"unused", "deprecation", "LambdaParameterHidingMemberVariable"})
class SpringAutoConfiguration
{
    // Package-private bean methods still register; the converter is added unless its property is
    // false or a LogConverter bean already exists.
    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.log", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(LogConverter.class)
    LogConverter logConverter()
    {
        return new LogConverter();
    }

    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.string-date", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(StringToDateConverter.class)
    public StringToDateConverter stringToDateConverter()
    {
        return new StringToDateConverter();
    }

    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.string-local-date", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(StringToLocalDateConverter.class)
    public StringToLocalDateConverter stringToLocalDateConverter()
    {
        return new StringToLocalDateConverter();
    }

    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.string-local-date-time", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(StringToLocalDateTimeConverter.class)
    public StringToLocalDateTimeConverter stringToLocalDateTimeConverter()
    {
        return new StringToLocalDateTimeConverter();
    }

    // Needs all three time converter beans, so turning off any converter property also drops this
    // customizer; it also backs off if any Jackson2ObjectMapperBuilderCustomizer bean is already
    // present.
    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.json-mapper", havingValue = "true", matchIfMissing = true)
    @ConditionalOnBean({StringToDateConverter.class,
                        StringToLocalDateConverter.class,
                        StringToLocalDateTimeConverter.class})
    @ConditionalOnMissingBean(Jackson2ObjectMapperBuilderCustomizer.class)
    Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer(final StringToDateConverter stringToDateConverter,
                                                                                final StringToLocalDateConverter stringToLocalDateConverter,
                                                                                final StringToLocalDateTimeConverter stringToLocalDateTimeConverter)
    {
        // Reading hands the current token's text to the matching converter, so JSON dates go
        // through the same parsing as converted request values; writing uses fixed patterns
        // instead, with Date written as a formatted string rather than a timestamp because of the
        // Boolean.FALSE flag.
        return builder -> builder.deserializerByType(Date.class, new JsonDeserializer<Date>()
        {
            @Override
            public Date deserialize(JsonParser p, DeserializationContext ctxt)
                    throws IOException
            {
                // getText returns the current token's text, so a numeric token reaches the
                // converter as its digits.
                return stringToDateConverter.convert(p.getText());
            }
        }).deserializerByType(LocalDate.class, new JsonDeserializer<LocalDate>()
        {
            @Override
            public LocalDate deserialize(JsonParser p, DeserializationContext ctxt)
                    throws IOException
            {
                return stringToLocalDateConverter.convert(p.getText());
            }
        }).deserializerByType(LocalDateTime.class, new JsonDeserializer<LocalDateTime>()
        {
            @Override
            public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt)
                    throws IOException
            {
                return stringToLocalDateTimeConverter.convert(p.getText());
            }
        }).serializerByType(Date.class, new DateSerializer(Boolean.FALSE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")))
                .serializerByType(LocalDate.class, new LocalDateSerializer(TimeHelp.DATE_PATTERN))
                .serializerByType(LocalDateTime.class, new LocalDateTimeSerializer(TimeHelp.DATE_TIME_PATTERN));
    }

    // The bean name and the registration name match, so the name-based condition can detect an
    // application's own registration.
    @Bean("reusableRequestFilter")
    @ConditionalOnProperty(name = "spring.auto.filter.reusable", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(name = "reusableRequestFilter")
    FilterRegistrationBean<ReusableRequestFilter> reusableRequestFilter()
    {
        FilterRegistrationBean<ReusableRequestFilter> frb = new FilterRegistrationBean<>();
        frb.setAsyncSupported(true);
        // Only plain REQUEST dispatches pass through the filter; forward, include, error and async
        // dispatches skip it.
        frb.setDispatcherTypes(DispatcherType.REQUEST);
        frb.setEnabled(true);
        frb.setFilter(new ReusableRequestFilter());
        frb.setName("reusableRequestFilter");
        // A low order value places this filter ahead of registrations with higher order values.
        frb.setOrder(1);
        frb.addUrlPatterns("/*");

        return frb;
    }

    // Enables validation of method parameters and return values on beans that opt in through
    // Spring's validation annotations.
    @Bean
    @ConditionalOnProperty(name = "spring.auto.validated", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(MethodValidationPostProcessor.class)
    MethodValidationPostProcessor methodValidationPostProcessor()
    {
        return new MethodValidationPostProcessor();
    }

    // Has no missing-bean condition, so it is governed only by the record.enabled property.
    @Bean("recordAdvice")
    @ConditionalOnProperty(name = "record.enabled", havingValue = "true", matchIfMissing = true)
    Advice recordAdvice()
    {
        return (MethodInterceptor) invocation ->
        {
            // Throws NullPointerException if the invoked Method does not carry the Record
            // annotation.
            Record record = Objects.requireNonNull(invocation.getMethod().getAnnotation(Record.class));
            Class<? extends OperationType> typeCls = record.type();
            // The supplier lets BeanContainer produce the OperationType reflectively from the
            // annotation's type class.
            OperationType operationType = Objects.requireNonNull(BeanContainer.get(typeCls, () -> AccessibleHelp.newObject(typeCls)));
            // Published on the thread so code running inside the intercepted call can reach the
            // current operation type.
            OperationType.TYPES.set(operationType);

            Object proceed = null;
            PRException cause = null;
            try
            {
                proceed = invocation.proceed();
            }
            catch (Throwable t)
            {
                // Any Throwable, checked or not, is wrapped so it can be rethrown after recording
                // without a throws clause, and so record receives it as the failure cause.
                cause = PRException.of(t);
            }
            finally
            {
                try
                {
                    // cause is null when the call succeeded, which is how record tells success
                    // from failure.
                    operationType.record(record, cause);
                }
                catch (Throwable t)
                {
                    // A failure while recording is only logged, so it never replaces the method's
                    // own result or exception.
                    operationType.log(t);
                }

                // All three thread-locals are cleared after every call, including IN and OUT,
                // which are not set here, so a pooled thread does not carry values into its next
                // task.
                OperationType.TYPES.remove();
                OperationType.IN.remove();
                OperationType.OUT.remove();
            }

            // Rethrown only after cleanup; callers see the PRException wrapper, not the original
            // Throwable.
            if (cause != null) throw cause;
            return proceed;
        };
    }

    @Bean("recordAdvisor")
    @ConditionalOnBean(name = "recordAdvice")
    Advisor recordAdvisor(@Qualifier("recordAdvice") Advice recordAdvice)
    {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        pointcut.setExpression("@annotation(shz.spring.record.Record)");
        return new DefaultPointcutAdvisor(pointcut, recordAdvice);
    }
}
