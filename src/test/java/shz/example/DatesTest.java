/*
 * Runs the example application on a random port and checks how dates are read and written over
 * HTTP, both as request parameters of /dates and as JSON posted to it and echoed back. Date and
 * LocalDateTime are expected as "yyyy-MM-dd HH:mm:ss" and LocalDate as "yyyy-MM-dd". Text that is
 * no date must get status 400.
 */
package shz.example;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DatesTest {

    @Autowired
    private TestRestTemplate rest;

    private ResponseEntity<String> params(String date) {
        // The client fills and encodes the {d} template variable, so the space inside the time
        // reaches the server intact; the other two parameters are the same in every call.
        return rest.getForEntity("/dates?date={d}&localDate=2024-05-02&localDateTime=2024-05-03 01:02:03", String.class, date);
    }

    private ResponseEntity<String> post(String json) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity("/dates", new HttpEntity<>(json, headers), String.class);
    }

    @Test
    void requestParametersBindToDateLocalDateAndLocalDateTime() {
        assertThat(params("2024-05-01 10:20:30").getBody())
            .isEqualTo("{\"date\":\"2024-05-01 10:20:30\",\"localDate\":\"2024-05-02\",\"localDateTime\":\"2024-05-03 01:02:03\"}");
    }

    @Test
    void jsonBodiesReadAndWriteTheSameFormats() {
        assertThat(post("{\"date\":\"2024-05-01 10:20:30\",\"localDate\":\"2024-05-02\",\"localDateTime\":\"2024-05-03 01:02:03\"}").getBody())
            .isEqualTo("{\"date\":\"2024-05-01 10:20:30\",\"localDate\":\"2024-05-02\",\"localDateTime\":\"2024-05-03 01:02:03\"}");
        // A date-only value in the Date and LocalDateTime fields is read as the start of that day,
        // so "2024-05-01" comes back as "2024-05-01 00:00:00", and the absent localDate comes back
        // as null.
        assertThat(post("{\"date\":\"2024-05-01\",\"localDateTime\":\"2024-05-03\"}").getBody())
            .isEqualTo("{\"date\":\"2024-05-01 00:00:00\",\"localDate\":null,\"localDateTime\":\"2024-05-03 00:00:00\"}");
    }

    @Test
    void aValueThatIsNoDateAnswers400() {
        // Both the query parameter and the JSON field fail to parse, and both are expected to
        // answer 400 rather than a server error.
        assertThat(params("soon").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(post("{\"localDate\":\"soon\"}").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

}
