package shz.spring.record;

/**
 * 读取操作处理器
 */
public abstract class AbstractReadType<T> extends AbstractOperationType<T> {

    /**
     * Read operations keep both the input and the output for the record.
     */
    @Override
    final public void setIn(Object in) {
        super.setIn(in);
    }

    @Override
    final public void setOut(Object out) {
        super.setOut(out);
    }

    @Override
    final protected T entity(Record record, Throwable cause) {
        return entity(record, cause, IN.get(), OUT.get());
    }

    /**
     * 构建实体
     *
     * @param record 注解
     * @param cause  异常
     * @param in     输入参数
     * @param out    输出参数
     * @return 实体
     */
    abstract protected T entity(Record record, Throwable cause, Object in, Object out);

}
