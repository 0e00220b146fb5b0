/*
 * Base for operation handlers that turn a recorded request into an entity and insert it through
 * JdbcServer. record builds the entity through the subclass hook and requires it to be non-null.
 * It throws a server failure unless exactly one row was inserted, and that failure message lists
 * the entity's fields under labels from mappingFieldLabel. getById reloads an object by its id
 * field, so subclasses can see the stored state.
 */
package shz.spring.record;

import java.lang.reflect.Field;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shz.AccessibleHelp;
import shz.PRException;
import shz.ToMap;
import shz.jdbc.JdbcServer;
import shz.msg.ServerFailureMsg;
import shz.spring.BeanContainer;
import shz.tuple.Tuple2;

/**
 * 操作处理器
 */
public abstract class AbstractOperationType<T> implements OperationType {

    private final static Logger log = LoggerFactory.getLogger(AbstractOperationType.class);

    /**
     * Fetched from the bean container once for each handler instance, when it is constructed.
     */
    protected final JdbcServer jdbcServer = BeanContainer.get(JdbcServer.class);

    protected AbstractOperationType() {
    }

    @Override
    final public void log(Throwable cause) {
        log.error(cause.getMessage(), cause);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    final public void record(Record record, Throwable cause) {
        final T entity = entity(record, cause);
        Objects.requireNonNull(entity);

        final Integer row = jdbcServer.apply((ep, je) -> je.insert(ep, entity));
        // A null count, zero, or more than one row all count as failure.
        if (row == null || row != 1) {
            throw PRException.of(ServerFailureMsg.fail("记录【%s】操作失败,entity:%s", record.value(), mappingFieldLabels(entity).toString()));
        }
    }

    /**
     * 构建实体
     *
     * @param record 注解
     * @param cause  异常
     * @return 记录实体
     */
    abstract protected T entity(Record record, Throwable cause);

    /**
     * 字段说明
     *
     * @param field 字段
     * @return 说明
     */
    abstract protected String mappingFieldLabel(Field field);

    final protected Object mappingFieldLabels(Object obj) {
        // Builds a label-to-value pair from each field of the object's class, for use in the
        // failure message.
        return ToMap.collect(
            AccessibleHelp.fields(obj.getClass()).stream()
                .map(f -> Tuple2.apply(mappingFieldLabel(f), AccessibleHelp.getField(f, obj))),
            tuple2 -> tuple2._1,
            tuple2 -> tuple2._2
        );
    }

    final protected Object getById(Object obj) {
        return jdbcServer.apply((ep, je) -> {
            // Reads the field the JDBC layer recognizes as the id; with no id value nothing is
            // queried and null is returned.
            final Object id = AccessibleHelp.getField(obj, je::isIdField);
            if (id == null) {
                return null;
            }
            return je.selectById(ep, obj.getClass(), id);
        });
    }

}
