/*
 * Update handler that keeps a snapshot of the stored row when the input arrives and, at record
 * time, reloads it to pair the old data with the new. setIn stores the pre-update row in OUT, and
 * setOut is ignored.
 */
package shz.spring.record;

import shz.PRException;
import shz.msg.ClientFailureMsg;
import shz.msg.ServerFailureMsg;

/**
 * 更新操作处理器
 */
public abstract class AbstractUpdateType<T> extends AbstractOperationType<T> {

    @Override
    final public void setIn(Object in) {
        OUT.set(getById(in));
    }

    @Override
    final public void setOut(Object out) {
    }

    @Override
    @SuppressWarnings("DuplicatedCode")
    final protected T entity(Record record, Throwable cause) {
        final Object oldData;
        final Object newData;

        // An earlier failure skips both lookups. A missing snapshot becomes a client failure, and
        // a row that is gone on reload becomes a server failure, with oldData still passed
        // through.
        if (cause != null) {
            oldData = newData = null;
        } else if ((oldData = OUT.get()) == null) {
            cause = PRException.of(ClientFailureMsg.fail("原数据不存在"));
            newData = null;
        } else if ((newData = getById(oldData)) == null) {
            cause = PRException.of(ServerFailureMsg.fail("数据已删除"));
        }
        return entity(record, cause, oldData, newData);
    }

    /**
     * 构建实体
     *
     * @param record  注解
     * @param cause   异常
     * @param oldData 原数据
     * @param newData 新数据
     * @return 实体
     */
    abstract protected T entity(Record record, Throwable cause, Object oldData, Object newData);

}
