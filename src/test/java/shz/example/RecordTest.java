/*
 * Runs the example application and checks the records that ItemService's annotated methods leave
 * in operation_record. It checks that each call adds one record, along with the record's code and
 * label, the input and output as Item.toString text, and the failure message. Each test uses its
 * own item id, so the rows one test creates don't clash with another's.
 */
package shz.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import shz.PRException;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RecordTest {

    @Autowired
    private ItemService itemService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private TestRestTemplate rest;

    private Map<String, Object> lastRecord() {
        // The row with the highest id stands for the record of the last call.
        return jdbcTemplate.queryForMap("SELECT * FROM operation_record ORDER BY id DESC LIMIT 1");
    }

    static Item item(long id, String name) {
        final Item item = new Item();
        item.id = id;
        item.name = name;
        return item;
    }

    @Test
    void creatingAnItemInsertsOneRecordBuiltFromTheInput() {
        final int before = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM operation_record", Integer.class);
        // This goes through HTTP, so the item is turned into JSON and rebuilt by the controller
        // before ItemService sees it.
        rest.postForObject("/items", item(101, "apple"), Item.class);

        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM operation_record", Integer.class)).isEqualTo(before + 1);
        assertThat(lastRecord())
            .containsEntry("code", "item")
            .containsEntry("operation", "新增")
            .containsEntry("input", "Item{id=101, name=apple}")
            .containsEntry("failure", null);
    }

    @Test
    void aFailingMethodIsRethrownAsPRExceptionAndRecordedWithItsFailure() {
        itemService.create(item(102, "first"));

        // Inserting id 102 a second time breaks the primary key. The SQLException comes back
        // wrapped as PRException, and the record keeps the second input and the message.
        assertThatThrownBy(() -> itemService.create(item(102, "second")))
            .isInstanceOf(PRException.class)
            .hasMessageContaining("PRIMARY KEY");
        assertThat(lastRecord()).containsEntry("input", "Item{id=102, name=second}");
        assertThat((String) lastRecord().get("failure")).contains("PRIMARY KEY");
    }

    @Test
    void updateRecordsTheOldAndTheNewRowOrThatTheRowIsMissing() {
        itemService.create(item(103, "old"));
        itemService.update(item(103, "new"));
        assertThat(lastRecord())
            .containsEntry("input", "Item{id=103, name=old}")
            .containsEntry("output", "Item{id=103, name=new}")
            .containsEntry("failure", null);

        // No row has id 104, so the record has no old data as input and carries the failure text
        // 原数据不存在.
        itemService.update(item(104, "none"));
        assertThat(lastRecord())
            .containsEntry("input", null)
            .containsEntry("failure", "原数据不存在");
    }

    @Test
    void deleteRecordsTheRowAsItWasBeforeDeletion() {
        itemService.create(item(105, "gone"));
        itemService.delete(item(105, null));

        assertThat(lastRecord()).containsEntry("operation", "删除").containsEntry("output", "Item{id=105, name=gone}");
        // Reading the deleted id finds no row, so read returns null.
        assertThat(itemService.read(105)).isNull();
    }

}
