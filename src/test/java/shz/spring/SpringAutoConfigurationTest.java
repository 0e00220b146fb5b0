/*
 * Checks, with a context runner that loads only SpringAutoConfiguration, which beans that
 * auto-configuration registers when no properties are set and which of them drop out once two
 * properties are set to false.
 */
package shz.spring;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

import shz.spring.converter.LogConverter;
import shz.spring.converter.StringToDateConverter;
import shz.spring.converter.StringToLocalDateConverter;
import shz.spring.converter.StringToLocalDateTimeConverter;

class SpringAutoConfigurationTest {

    /**
     * Each run call builds a fresh context from this configuration alone, so the two runs below
     * share no beans; withPropertyValues returns a new runner and leaves this one unchanged.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(SpringAutoConfiguration.class));

    @Test
    void everyBeanIsThereUntilItsPropertySwitchesItOff() {
        // With no properties set, the converters, the Jackson customizer and the method validation
        // post processor must each exist exactly once by type, while the filter and record beans
        // are looked up by bean name.
        runner.run(context -> assertThat(context)
            .hasSingleBean(LogConverter.class)
            .hasSingleBean(StringToDateConverter.class)
            .hasSingleBean(StringToLocalDateConverter.class)
            .hasSingleBean(StringToLocalDateTimeConverter.class)
            .hasSingleBean(Jackson2ObjectMapperBuilderCustomizer.class)
            .hasSingleBean(MethodValidationPostProcessor.class)
            .hasBean("reusableRequestFilter")
            .hasBean("recordAdvice")
            .hasBean("recordAdvisor"));

        // With both switches set to false, the filter bean and both record beans are gone, but
        // LogConverter is still registered once, so these properties leave unrelated beans in
        // place.
        runner.withPropertyValues("spring.auto.filter.reusable=false", "record.enabled=false")
            .run(context -> assertThat(context)
                .doesNotHaveBean("reusableRequestFilter")
                .doesNotHaveBean("recordAdvice")
                .doesNotHaveBean("recordAdvisor")
                .hasSingleBean(LogConverter.class));
    }

}
