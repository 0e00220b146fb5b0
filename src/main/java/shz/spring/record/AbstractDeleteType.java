package shz.spring.record;

/**
 * 删除操作处理器
 */
public abstract class AbstractDeleteType<T> extends AbstractOperationType<T> {

    /**
     * Delete operations load the stored row before deletion and keep it as the output; the raw
     * input is not kept.
     */
    @Override
    final public void setIn(Object in) {
        OUT.set(getById(in));
    }

    @Override
    final public void setOut(Object out) {
    }

    @Override
    final protected T entity(Record record, Throwable cause) {
        // Uses the row loaded before deletion, null if it had no id or was not found.
        return entity(record, cause, OUT.get());
    }

    /**
     * 构建实体
     *
     * @param record 注解
     * @param cause  异常
     * @param out    输出参数
     * @return 实体
     */
    abstract protected T entity(Record record, Throwable cause, Object out);

}
