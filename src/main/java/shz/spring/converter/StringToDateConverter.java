/*
 * Spring converter that hands String-to-Date parsing to TimeHelp.toDate and returns its result
 * unchanged.
 */
package shz.spring.converter;

import java.util.Date;

import org.springframework.core.convert.converter.Converter;

import shz.TimeHelp;

/**
 * String转Date
 */
public class StringToDateConverter implements Converter<String, Date> {

    @Override
    public Date convert(String s) {
        return TimeHelp.toDate(s);
    }

}
