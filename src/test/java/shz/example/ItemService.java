/*
 * Runs the item operations of the example. Each method carries an @Record naming one
 * OperationRecord type, the code "item" and an operation label. Each hands its input to
 * OperationType.get() before doing the work, and read also hands over its result. create and read
 * go through JdbcServer; update and delete go through JdbcTemplate.
 */
package shz.example;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import shz.jdbc.JdbcServer;
import shz.spring.record.OperationType;
import shz.spring.record.Record;

@Service
public class ItemService {

    private final JdbcServer jdbcServer;
    private final JdbcTemplate jdbcTemplate;

    ItemService(JdbcServer jdbcServer, JdbcTemplate jdbcTemplate) {
        this.jdbcServer = jdbcServer;
        this.jdbcTemplate = jdbcTemplate;
    }

    @Record(type = OperationRecord.Create.class, code = "item", value = "新增")
    public Item create(Item item) {
        OperationType.get().setIn(item);
        // insert writes only the non-null fields, so an Item without a name leaves that column to
        // the database.
        jdbcServer.apply((ep, je) -> je.insert(ep, item));
        return item;
    }

    @Record(type = OperationRecord.Read.class, code = "item", value = "查询")
    public Item read(long id) {
        OperationType.get().setIn(id);
        // selectById returns null when no row has that id, and that null is what setOut receives.
        final Item item = jdbcServer.apply((ep, je) -> je.selectById(ep, Item.class, id));
        OperationType.get().setOut(item);
        return item;
    }

    @Record(type = OperationRecord.Update.class, code = "item", value = "修改")
    public Item update(Item item) {
        OperationType.get().setIn(item);
        // An id that matches no row updates nothing and throws nothing here; RecordTest still
        // expects the record to note the missing row.
        jdbcTemplate.update("UPDATE item SET name = ? WHERE id = ?", item.name, item.id);
        return item;
    }

    @Record(type = OperationRecord.Delete.class, code = "item", value = "删除")
    public void delete(Item item) {
        OperationType.get().setIn(item);
        jdbcTemplate.update("DELETE FROM item WHERE id = ?", item.id);
    }

}
