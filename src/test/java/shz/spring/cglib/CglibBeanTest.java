/*
 * Exercises CglibBean's property copying from beans and from maps into new or existing target
 * objects. Person and Card share only the name property, so copies between them show that matching
 * goes by property name and that unmatched properties such as age are left out. The map test shows
 * that keys without a matching setter are skipped. The converter tests show that a Converter is
 * called per property with the value and setter name, and that its return value is what gets set.
 */
package shz.spring.cglib;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.cglib.core.Converter;

class CglibBeanTest {

    public static class Person {
        private String name;
        private Integer age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }

    public static class Card {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Sets the private fields directly, which code inside the enclosing test class may do, so
     * building test data does not depend on the setters under test.
     */
    private static Person person(String name, Integer age) {
        final Person person = new Person();
        person.name = name;
        person.age = age;
        return person;
    }

    @Test
    void copiesSameNamedProperties() {
        assertThat(CglibBean.copy(person("bob", 3), Card.class).name).isEqualTo("bob");
        // copies keeps the list order, mapping the sources a and b to cards named a and b.
        assertThat(CglibBean.copies(Arrays.asList(person("a", 1), person("b", 2)), Card.class))
            .extracting(card -> card.name).containsExactly("a", "b");

        final Card card = new Card();
        card.name = "kept";
        // A null source leaves the given target as it was and hands back a card whose name is
        // still kept.
        assertThat(CglibBean.copy(null, card).name).isEqualTo("kept");
        // A null target gives null instead of a newly created instance.
        assertThat(CglibBean.copy(person("bob", 3), (Card) null)).isNull();
    }

    @Test
    void mapSourcesAndConverters() {
        final Map<String, Object> map = new HashMap<>();
        map.put("name", "ann");
        map.put("age", 7);
        // Person has no setter for unknown, and the copy still succeeds, simply ignoring that key.
        map.put("unknown", "ignored");
        final Person fromMap = CglibBean.copy(map, Person.class);
        assertThat(fromMap.name).isEqualTo("ann");
        assertThat(fromMap.age).isEqualTo(7);

        // The converter ignores the type argument and prefixes the value with the setter name, so
        // bob becomes setName:bob; the same setter name arrives whether the source is a bean or a
        // map.
        final Converter converter = (value, type, setter) -> setter + ":" + value;
        assertThat(CglibBean.copy(person("bob", 3), Card.class, converter).name).isEqualTo("setName:bob");
        assertThat(CglibBean.copy(map, Card.class, converter).name).isEqualTo("setName:ann");
    }

}
