/*
 * Serves the REST endpoints of the example application. Item create, read, update and delete go to
 * ItemService, and /records lists the operation_record rows. The other endpoints echo what they
 * receive, so the tests can see how dates, bodies and form parameters arrive. @Validated on the
 * class makes the @Min constraint on read's path variable checked on each call.
 */
package shz.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.Min;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Validated
public class ExampleController {

    private final ItemService itemService;
    private final JdbcTemplate jdbcTemplate;

    ExampleController(ItemService itemService, JdbcTemplate jdbcTemplate) {
        this.itemService = itemService;
        this.jdbcTemplate = jdbcTemplate;
    }

    @PostMapping("/items")
    public Item create(@RequestBody Item item) {
        return itemService.create(item);
    }

    @GetMapping("/items/{id}")
    public Item read(@PathVariable @Min(1) long id) {
        return itemService.read(id);
    }

    @PutMapping("/items")
    public Item update(@RequestBody Item item) {
        return itemService.update(item);
    }

    /**
     * Only the id is known here, so the Item passed on has a null name.
     */
    @DeleteMapping("/items/{id}")
    public void delete(@PathVariable long id) {
        final Item item = new Item();
        item.id = id;
        itemService.delete(item);
    }

    @GetMapping("/records")
    public List<Map<String, Object>> records() {
        // Ordering by id keeps the list in the same order between calls.
        return jdbcTemplate.queryForList("SELECT * FROM operation_record ORDER BY id");
    }

    /**
     * The public fields let the JSON mapper read and write this type without accessors; it is both
     * the response of the GET and the body of the POST.
     */
    public static class Dates {
        public Date date;
        public LocalDate localDate;
        public LocalDateTime localDateTime;
    }

    /**
     * All three parameters are required, and a missing or unparsable one fails the request.
     */
    @GetMapping("/dates")
    public Dates dates(@RequestParam Date date, @RequestParam LocalDate localDate, @RequestParam LocalDateTime localDateTime) {
        final Dates dates = new Dates();
        dates.date = date;
        dates.localDate = localDate;
        dates.localDateTime = localDateTime;
        return dates;
    }

    @PostMapping("/dates")
    public Dates dates(@RequestBody Dates dates) {
        return dates;
    }

    /**
     * The body as the argument and again from the request's stream.
     */
    @PostMapping("/body")
    public List<String> body(@RequestBody String body, HttpServletRequest request) throws IOException {
        // @RequestBody has already consumed the stream, so reading it again yields the body only
        // if the request can be read twice; RequestBodyValidationLogTest expects both elements to
        // be equal.
        return Arrays.asList(body, StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8));
    }

    /**
     * The name arrives in a form-encoded body, and the endpoint must still see it as a request
     * parameter.
     */
    @PostMapping("/form")
    public String form(@RequestParam String name) {
        return name;
    }

}
