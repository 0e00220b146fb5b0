/*
 * Wraps each incoming HTTP request so that its body and parameters can be read more than once. The
 * filter wraps the request unless it is already a wrapper, then passes it down the chain. At
 * construction the wrapper copies the parameter map and reads the whole body into a byte array.
 * Each later getInputStream or getReader call builds a fresh stream over that same array, and
 * parameter lookups answer from the copied map, which the second constructor can extend with extra
 * values.
 */
package shz.spring.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.ContentCachingRequestWrapper;

import shz.ArrayConstant;
import shz.IOHelp;
import shz.PRException;
import shz.ToMap;
import shz.Validator;

/**
 * 请求重复读取过滤器
 */
public final class ReusableRequestFilter implements Filter {

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // An already wrapped request passes through as is, so a second pass through this filter
        // neither nests wrappers nor rereads a consumed body.
        if (servletRequest instanceof ReusableRequestWrapper) {
            filterChain.doFilter(servletRequest, servletResponse);
        } else {
            filterChain.doFilter(new ReusableRequestWrapper((HttpServletRequest) servletRequest), servletResponse);
        }
    }

    public static class ReusableRequestWrapper extends ContentCachingRequestWrapper {

        private final Charset charset;
        private final byte[] body;
        /**
         * Null when the original request had no parameters and no extras were added; the getters
         * treat null and empty alike.
         */
        private Map<String, String[]> parameterMap;

        public ReusableRequestWrapper(HttpServletRequest request) {
            super(request);
            // A request that declares no character encoding reads as ISO-8859-1, the servlet default.
            this.charset = Charset.forName(getCharacterEncoding());
            // Parameters are copied into a separate map; it stays null when the request has none.
            // This comes before the body is read, as a form post's parameters are parsed from it.
            Map<String, String[]> parameterMap = request.getParameterMap();
            if (Validator.nonEmpty(parameterMap)) {
                this.parameterMap = ToMap.get(parameterMap.size()).build();
                this.parameterMap.putAll(parameterMap);
            }
            try {
                // The whole body is buffered in memory here, which consumes the original stream,
                // so all later reads must come from this array.
                this.body = IOHelp.read(request.getInputStream());
            } catch (IOException e) {
                throw PRException.of(e);
            }
        }

        /**
         * Extras are merged after the copied parameters, so an extra with the same name replaces
         * the original: original a=[1] plus extra a=2 leaves a=[2].
         */
        public ReusableRequestWrapper(HttpServletRequest request, Map<String, Object> extraParams) {
            this(request);
            if (Validator.nonEmpty(extraParams)) {
                Map<String, String[]> oldParameterMap = parameterMap;
                // A new map sized for both sets is built because parameterMap may still be null at
                // this point.
                parameterMap = ToMap
                    .get((Validator.nonEmpty(parameterMap) ? parameterMap.size() : 0) + extraParams.size())
                    .build();
                // 保留原有请求参数
                if (Validator.nonEmpty(oldParameterMap)) {
                    parameterMap.putAll(oldParameterMap);
                }
                extraParams.forEach(this::addParameter);
            }
        }

        /**
         * Null values are skipped, leaving any existing entry in place; arrays are stored as
         * given, a String is wrapped in a one-element array, and anything else goes through
         * String.valueOf, so 5 becomes ["5"]. It expects parameterMap to be non-null, as it is
         * once the extras constructor has built it.
         */
        protected void addParameter(String name, Object value) {
            if (value != null) {
                if (value instanceof String[]) {
                    parameterMap.put(name, (String[]) value);
                } else if (value instanceof String) {
                    parameterMap.put(name, new String[]{(String) value});
                } else {
                    parameterMap.put(name, new String[]{String.valueOf(value)});
                }
            }
        }

        @Override
        public final ServletInputStream getInputStream() {
            // A new stream on each call, always starting at the first byte, is what lets the body
            // be read repeatedly.
            return new ReusableServletInputStream(body);
        }

        private final static class ReusableServletInputStream extends ServletInputStream {

            private final ByteArrayInputStream bais;

            private ReusableServletInputStream(byte[] body) {
                this.bais = new ByteArrayInputStream(body);
            }

            @Override
            public boolean isFinished() {
                return false;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
            }

            @Override
            public int read() {
                // Returns -1 once all body bytes have been consumed, as ByteArrayInputStream does.
                return bais.read();
            }

        }

        @Override
        public final BufferedReader getReader() {
            // Decodes with the charset fixed at construction, so a later change to the character
            // encoding does not affect it.
            return IOHelp.getBr(getInputStream(), charset);
        }

        @Override
        public final String getParameter(String name) {
            // Answers only from the copied map: an absent map or a name with no values gives null,
            // and with several values the first wins, so a=[x,y] returns x.
            if (Validator.isEmpty(parameterMap)) {
                return null;
            }
            String[] values = parameterMap.get(name);
            if (Validator.isEmpty(values)) {
                return null;
            }
            return values[0];
        }

        @Override
        public final String[] getParameterValues(String name) {
            // Absence yields a shared empty array instead of null, unlike getParameter.
            if (Validator.isEmpty(parameterMap)) {
                return ArrayConstant.EMPTY_STRING_ARRAY;
            }
            String[] values = parameterMap.get(name);
            if (Validator.isEmpty(values)) {
                return ArrayConstant.EMPTY_STRING_ARRAY;
            }
            return values;
        }

    }

}
