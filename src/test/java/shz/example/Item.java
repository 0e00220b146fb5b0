/*
 * A row of the item table; RecordTest compares its toString text.
 */
package shz.example;

public class Item {

    public Long id;
    public String name;

    @Override
    public String toString() {
        return "Item{id=" + id + ", name=" + name + "}";
    }

}
