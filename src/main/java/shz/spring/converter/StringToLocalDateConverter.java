/*
 * Spring converter that parses through TimeHelp.toLdt and keeps only the date part, dropping the
 * time of day.
 */
package shz.spring.converter;

import java.time.LocalDate;

import org.springframework.core.convert.converter.Converter;

import shz.TimeHelp;

/**
 * String转LocalDate
 */
public class StringToLocalDateConverter implements Converter<String, LocalDate> {

    @Override
    public LocalDate convert(String s) {
        return TimeHelp.toLdt(s).toLocalDate();
    }

}
