/*
 * Spring converter that hands the String to TimeHelp.toLdt and returns the LocalDateTime it
 * produces unchanged.
 */
package shz.spring.converter;

import java.time.LocalDateTime;

import org.springframework.core.convert.converter.Converter;

import shz.TimeHelp;

/**
 * String转LocalDateTime
 */
public class StringToLocalDateTimeConverter implements Converter<String, LocalDateTime> {

    @Override
    public LocalDateTime convert(String s) {
        return TimeHelp.toLdt(s);
    }

}
