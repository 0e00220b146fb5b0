/*
 * Tests CglibProxy.getProxy, which returns a subclass proxy whose method calls are answered by a
 * supplied function instead of the wrapped bean. The function receives an object exposing the
 * original bean, the proxy, the invoked Method and its arguments. toString and hashCode still
 * reach the real bean, and a result that cannot be returned as a primitive return type raises
 * PRException.
 */
package shz.spring.cglib;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

import shz.PRException;

class CglibProxyTest {

    public static class Greeter {
        public String greet(String name) {
            return "hello " + name;
        }

        public int count() {
            return 0;
        }

        public void run() {
        }
    }

    @Test
    void everyCallGoesToTheFunction() {
        final Greeter greeter = new Greeter();
        // The function returns a String for greet and the Integer 7 for every other method, so
        // count yields 7, and calling void run does not fail.
        final Greeter proxy = CglibProxy.getProxy(greeter, p -> {
            assertThat(p.getBean()).isSameAs(greeter);
            assertThat(p.getProxy()).isInstanceOf(Greeter.class);
            return "greet".equals(p.getMethod().getName()) ? "hi " + p.getArgs()[0] : 7;
        });

        assertThat(proxy.greet("bob")).isEqualTo("hi bob");
        assertThat(proxy.count()).isEqualTo(7);
        proxy.run();
        // These results equal the real bean's own, so toString and hashCode reach the bean rather
        // than the function.
        assertThat(proxy.toString()).isEqualTo(greeter.toString());
        assertThat(proxy.hashCode()).isEqualTo(greeter.hashCode());
    }

    @Test
    void aResultThatDoesNotFitTheReturnTypeFails() {
        // count returns a primitive int, so a null result and a String result both fail with
        // PRException carrying the message NoSuchMethodException.
        assertThatThrownBy(() -> CglibProxy.getProxy(new Greeter(), p -> null).count())
            .isInstanceOf(PRException.class).hasMessage("NoSuchMethodException");
        assertThatThrownBy(() -> CglibProxy.getProxy(new Greeter(), p -> "seven").count())
            .isInstanceOf(PRException.class).hasMessage("NoSuchMethodException");
        // A null result is accepted for greet because its return type String is a reference type.
        assertThat(CglibProxy.getProxy(new Greeter(), p -> null).greet("bob")).isNull();
    }

}
