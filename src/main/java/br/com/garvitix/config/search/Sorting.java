package br.com.garvitix.config.search;

import br.com.garvitix.utils.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of property/direction pairs, kept in the order they were added.
 */
public class Sorting
{
    private List<Sort> items = new ArrayList<>();

    public Sorting()
    {
        super();
    }

    /**
     * Define a lista de condições para ordenação de registros.
     * @param items
     */
    public void setItems(List<Sort> items)
    {
        this.items = items;
    }

    /**
     * Obtém a lista de condições para a ordenação de registros.
     * @return
     */
    public List<Sort> getItems()
    {
        return items;
    }

    /**
     * Adiciona uma nova condição para ordenação de registros, tipo ASC.
     * @param property
     * @return
     */
    public Sorting asc(String property)
    {
        return sort(property, "asc");
    }

    /**
     * Adiciona uma nova condição para ordenação de registros, tipo DESC.
     * @param property
     * @return
     */
    public Sorting desc(String property)
    {
        return sort(property, "desc");
    }

    /**
     * Adiciona uma nova condição para ordenação de registros
     * @param property
     * @param direction
     * @return
     */
    public Sorting sort(String property, String direction)
    {
        Sort sort = new Sort(property, direction);
        items.add(sort);
        return this;
    }

    /**
     * Preenche os condicionadores para ordenação de registros a partir de uma string. Exemplo:
     * <code>field2:desc,field3</code>
     * @param text
     */
    public void parseUrl(String text)
    {
        // Replaces, not merges: earlier items are discarded.
        items.clear();
        String[] list = Strings.split(text, ",");
        for (String item : list)
        {
            // Splits at the first ':', so "field2:desc" gives ("field2", "desc"). Text after the
            // colon is kept as the direction without checking it.
            int index = item.indexOf(":");
            if (index >= 0)
            {
                sort(item.substring(0, index), item.substring(index + 1));
            }
            else
            {
                // An item with no colon sorts ascending, e.g. "field3".
                asc(item);
            }
        }
    }

    /**
     * Indica se a ordenação está ativa
     */
    public boolean active()
    {
        // An empty list means no ordering is requested.
        return items.size() > 0;
    }

    /**
     * Produz a URL com os condicionadores para ordenação de registros definidos anteriormente.
     * @return
     */
    public String url()
    {
        StringBuilder url = new StringBuilder();
        for (Sort sort : items)
        {
            if (url.length() > 0)
            {
                url.append(",");
            }
            url.append(sort.getProperty());
            // Only a "desc" direction is written; any other is left out and parses back as "asc".
            // Example: desc("b").asc("a") gives "b:desc,a".
            if (Strings.equals(sort.getDirection(), "desc"))
            {
                url.append(":").append(sort.getDirection());
            }
        }
        return url.toString();
    }

    /**
     * Preenche os condicionadores para ordenação de registros a partir de uma URL no formato:
     * <code>field2:desc,field3</code>
     * @param text
     * @return
     */
    public static Sorting fromUrl(String text)
    {
        Sorting sorting = new Sorting();
        sorting.parseUrl(text);
        return sorting;
    }

    /**
     * Montar o objeto de ordenação de um Map
     * @param map
     * @return
     */
    public static Sorting of(Map<String, String> map)
    {

        Sorting sorting = new Sorting();
        // Order follows the map's key iteration, so a HashMap gives no defined priority among
        // keys.
        for (String key : map.keySet())
        {
            sorting.sort(key, map.get(key));
        }
        return sorting;
    }
}
