/*
 * Each nested type builds an OperationRecord from the @Record annotation, the failure if there is
 * one, and the values the operation saw, all through of. Create keeps only the input and Delete
 * only the output. Read and Update keep both, with Update mapping the old data to input and the
 * new data to output. Each mappingFieldLabel labels a field by its plain name.
 */
package shz.example;

import java.lang.reflect.Field;
import java.util.Objects;

import shz.spring.record.AbstractCreateType;
import shz.spring.record.AbstractDeleteType;
import shz.spring.record.AbstractReadType;
import shz.spring.record.AbstractUpdateType;
import shz.spring.record.Record;

/**
 * A row of operation_record, and the four operation types of the example that build it.
 */
public class OperationRecord {

    /**
     * Field names match the operation_record columns that RecordTest reads; id is never set here.
     */
    Long id;
    String code;
    String operation;
    String input;
    String output;
    String failure;

    static OperationRecord of(Record record, Throwable cause, Object in, Object out) {
        final OperationRecord entity = new OperationRecord();
        entity.code = record.code();
        entity.operation = record.value();
        // Objects.toString with a null default keeps a missing value as null instead of the text
        // "null", as RecordTest checks for the update of a missing row.
        entity.input = Objects.toString(in, null);
        entity.output = Objects.toString(out, null);
        // Only the message is kept; a failure whose message is null leaves the column null, the
        // same as a success.
        entity.failure = cause == null ? null : cause.getMessage();
        return entity;
    }

    static class Create extends AbstractCreateType<OperationRecord> {
        @Override
        protected OperationRecord entity(Record record, Throwable cause, Object in) {
            return of(record, cause, in, null);
        }

        @Override
        protected String mappingFieldLabel(Field field) {
            return field.getName();
        }
    }

    static class Read extends AbstractReadType<OperationRecord> {
        @Override
        protected OperationRecord entity(Record record, Throwable cause, Object in, Object out) {
            return of(record, cause, in, out);
        }

        @Override
        protected String mappingFieldLabel(Field field) {
            return field.getName();
        }
    }

    static class Update extends AbstractUpdateType<OperationRecord> {
        @Override
        protected OperationRecord entity(Record record, Throwable cause, Object oldData, Object newData) {
            return of(record, cause, oldData, newData);
        }

        @Override
        protected String mappingFieldLabel(Field field) {
            return field.getName();
        }
    }

    static class Delete extends AbstractDeleteType<OperationRecord> {
        /**
         * The value given to Delete is stored as output; RecordTest expects it to be the row as it
         * was before deletion.
         */
        @Override
        protected OperationRecord entity(Record record, Throwable cause, Object out) {
            return of(record, cause, null, out);
        }

        @Override
        protected String mappingFieldLabel(Field field) {
            return field.getName();
        }
    }

}
