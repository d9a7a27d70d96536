/*
 * Holds totalizer and item lists that start empty, so the add methods can append without a null
 * check; the setters from @Data can still replace either list, and a null put there makes the
 * matching add method throw.
 */
package br.com.garvitix.domain.model.inventoryPosition;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class InventoryPosition {

    private List<Totalizer> totalizers = new ArrayList<>();

    private List<Item> items = new ArrayList<>();

    public void addTotalizers(Totalizer totalizer) {
        totalizers.add(totalizer);
    }

    public void addItems(Item item) {
        items.add(item);
    }
}
