package shz.spring.record;

/**
 * 创建操作处理器
 */
public abstract class AbstractCreateType<T> extends AbstractOperationType<T> {

    /**
     * Create operations keep the input and ignore the output.
     */
    @Override
    final public void setIn(Object in) {
        super.setIn(in);
    }

    @Override
    final public void setOut(Object out) {
    }

    @Override
    final protected T entity(Record record, Throwable cause) {
        // The entity is built from the input stored by setIn on this thread.
        return entity(record, cause, IN.get());
    }

    /**
     * 构建实体
     *
     * @param record 注解
     * @param cause  异常
     * @param in     输入参数
     * @return 实体
     */
    abstract protected T entity(Record record, Throwable cause, Object in);

}
