/*
 * Checks, over HTTP and on mock requests, that a request body can be read twice and keeps its
 * bytes, and that form parameters survive. It also checks how ReusableRequestWrapper's extra
 * parameters combine with the request's own ones. The last two tests check that @Validated rejects
 * a bad argument and that each log event is written as one line of JSON.
 */
package shz.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;

import shz.spring.filter.ReusableRequestFilter.ReusableRequestWrapper;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class RequestBodyValidationLogTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private ExampleController controller;

    @Test
    void theBodyCanBeReadTwice() {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The non-ASCII text in the body shows that the second read decodes the same characters as
        // the first.
        assertThat(rest.postForObject("/body", new HttpEntity<>("{\"a\":\"中文\"}", headers), String[].class))
            .containsExactly("{\"a\":\"中文\"}", "{\"a\":\"中文\"}");
    }

    @Test
    void aFormPostKeepsItsParameters() {
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("name", "bob");
        // The parameter lives in a form-encoded body, and the endpoint must still see it as a
        // request parameter.
        assertThat(rest.postForObject("/form", form, String.class)).isEqualTo("bob");
    }

    @Test
    void extraParametersStandOverTheOriginalOnes() {
        // A request that declares no character encoding.
        final MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("a", "1");
        request.addParameter("b", "2");
        final Map<String, Object> extra = new HashMap<>();
        extra.put("b", 3);
        extra.put("c", new String[]{"x", "y"});

        // Both sources give b, and the extra value wins, read back as the text "3"; c comes only
        // from the extra map, as an array.
        final ReusableRequestWrapper wrapper = new ReusableRequestWrapper(request, extra);
        assertThat(wrapper.getParameter("a")).isEqualTo("1");
        assertThat(wrapper.getParameter("b")).isEqualTo("3");
        assertThat(wrapper.getParameterValues("c")).containsExactly("x", "y");
        // A name that neither source has gives an empty array, not null.
        assertThat(wrapper.getParameterValues("d")).isEmpty();
    }

    @Test
    void aBodyThatIsNoTextIsKeptAsItCame() throws IOException {
        // The three bytes must come back unchanged although the request declares UTF-8, so the
        // body is kept as bytes rather than decoded and re-encoded.
        final byte[] body = {(byte) 0xff, 0x00, (byte) 0xc3};
        final MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCharacterEncoding("UTF-8");
        request.setContent(body);
        assertThat(StreamUtils.copyToByteArray(new ReusableRequestWrapper(request).getInputStream())).isEqualTo(body);
    }

    @Test
    void aValidatedMethodRejectsABadArgument() {
        // The call is made on the bean itself, not over HTTP, so the outcome is the validation
        // exception rather than an error status; an id of 1 passes whether or not such a row
        // exists.
        assertThatThrownBy(() -> controller.read(0)).isInstanceOf(ConstraintViolationException.class);
        assertThatCode(() -> controller.read(1)).doesNotThrowAnyException();
    }

    @Test
    void eachLogEventIsOneJsonLine(CapturedOutput output) {
        LoggerFactory.getLogger(getClass()).warn("dates {} {}", 1, "二");
        // (?m) lets ^ and $ match at each line break, so the event must fill exactly one line
        // holding the level, the time to milliseconds, applicationName and the message with its
        // arguments put in.
        assertThat(output.getOut()).containsPattern(
            "(?m)^\\{\"level\":\"WARN\",\"time\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\",\"applicationName\":\"example\",\"message\":\"dates 1 二\"}$");
    }

}
