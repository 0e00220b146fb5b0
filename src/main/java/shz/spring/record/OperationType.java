/*
 * Defines the per-thread context shared by record handlers. The current handler, its input and its
 * output sit in inheritable thread locals, so threads started from a request thread see the values
 * that thread had set.
 */
package shz.spring.record;

/**
 * 记录操作处理器
 */
public interface OperationType {

    ThreadLocal<OperationType> TYPES = new InheritableThreadLocal<>();

    static OperationType get() {
        return TYPES.get();
    }

    ThreadLocal<Object> IN = new InheritableThreadLocal<>();

    default void setIn(Object in) {
        IN.set(in);
    }

    ThreadLocal<Object> OUT = new InheritableThreadLocal<>();

    /**
     * 请求输出参数
     */
    default void setOut(Object out) {
        OUT.set(out);
    }

    /**
     * 请求记录
     *
     * @param record 记录注解
     * @param cause  失败原因
     */
    void record(Record record, Throwable cause);

    /**
     *  打印日志
     *
     * @param cause 失败原因
     */
    void log(Throwable cause);

}
