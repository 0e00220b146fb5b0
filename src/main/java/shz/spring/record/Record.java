package shz.spring.record;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求记录
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
public @interface Record {

    /**
     * 操作类型
     *
     * @return 操作类型
     * @see OperationType
     */
    Class<? extends OperationType> type();

    /**
     * 代码
     *
     * @return 代码
     */
    String code();

    /**
     * 值
     *
     * @return 值
     */
    String value();

    /**
     * 请求输入参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.LOCAL_VARIABLE)
    @Documented
    @interface In {
    }

    /**
     * 请求输出参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.LOCAL_VARIABLE)
    @Documented
    @interface Out {
    }

}
