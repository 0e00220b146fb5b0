/*
 * Turns each logback logging event into a one-line JSON object holding the level, a local-time
 * timestamp, the application name and the formatted message. The application name is resolved on
 * first use and then cached in the instance field, so later events skip the lookup.
 */
package shz.spring.converter;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.alibaba.fastjson.JSON;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import shz.ToMap;
import shz.Validator;
import shz.spring.BeanContainer;

/**
 * 日志json格式化
 */
public class LogConverter extends ClassicConverter {

    protected String applicationName;
    protected static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public String convert(ILoggingEvent event) {
        final Map<String, String> map = ToMap.get(8, 0, true).build();

        // 日志等级
        map.put("level", event.getLevel().levelStr);
        // 日志创建时间
        map.put("time", TIME_FORMATTER.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(event.getTimeStamp()), ZoneId.systemDefault())));

        // 应用名称
        if (applicationName == null) {
            // The Spring property is tried first; only a blank result falls back to the working
            // directory.
            applicationName = BeanContainer.getContext().getEnvironment().getProperty("spring.application.name");
            if (Validator.isBlank(applicationName)) {
                final String dir = System.getProperty("user.dir");
                // Only '/' is treated as a separator: a directory such as /srv/app gives app, and
                // a path with no slash is kept whole, since lastIndexOf returns -1.
                applicationName = dir.substring(dir.lastIndexOf("/") + 1);
            }
        }
        map.put("applicationName", applicationName);

        // 消息
        map.put("message", event.getFormattedMessage());
        return JSON.toJSONString(map);
    }

}
