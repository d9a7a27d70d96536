package br.com.garvitix.config.search;

import br.com.garvitix.utils.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a free-text filter plus property/operator/value conditions, read from and written to a
 * comma-separated string.
 */
public class Search
{
    private String filter;
    private List<Condition> conditions = new ArrayList<>();

    /**
     * Define o filtro usado para o filtro de registros
     * @param filter
     */
    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    /**
     * Obtém o filtro usado para a condição de registros
     * @return
     */
    public String getFilter()
    {
        return this.filter;
    }

    /**
     * Define a lista de condicionadores de pesquisa
     * @param conditions
     */
    public void setConditions(List<Condition> conditions)
    {
        this.conditions = conditions;
    }

    /**
     * Obter a lista de condicionadores de pesquisa
     * @return
     */
    public List<Condition> getConditions()
    {
        return this.conditions;
    }

    /**
     * Adiciona uma nova condição para pesquisa de registros.
     * @param property
     * @param operator
     * @param value
     * @return
     */
    public Search condition(String property, String operator, String value)
    {
        Condition condition = new Condition(property, operator, value);
        conditions.add(condition);
        return this;
    }

    /**
     * Adiciona uma nova condição para pesquisa de registros a partir de uma expressão.
     * @param fragment
     * @return
     */
    public Search condition(String fragment)
    {
        // Each two-character operator is listed ahead of the single characters it is made of, e.g.
        // "<:" before "<" and ":".
        String operator = Strings.firstSubstring(fragment, "<:", ">:", "!~", ":", "~", "*", "<", ">", "!", "=");
        // A fragment with no operator adds nothing and is silently skipped.
        if (Strings.isNonEmpty(operator))
        {
            // Splits at the first occurrence of the operator. Example: "name~ana" gives property
            // "name", operator "~", value "ana".
            int index = fragment.indexOf(operator);
            String property = fragment.substring(0, index);
            String value = fragment.substring(index + operator.length());
            // "filter:abc" sets the free-text filter to "abc" instead of adding a condition.
            if (Strings.equals(property, "filter"))
            {
                this.filter = value;
            }
            else
            {
                condition(property, operator, value);
            }
        }
        return this;
    }

    /**
     * Preenche os condicionadores a partir de uma URL, com as expressões separadas por vírgula.
     * @param text
     */
    public void parseUrl(String text)
    {
        // Replaces, not merges: the earlier filter and conditions are discarded.
        this.filter = "";
        conditions.clear();
        String[] list = Strings.split(text, ",");
        for (String item : list)
        {
            condition(item);
        }
    }

    /**
     * Produz a URL relacionado os condicionadores definidos para consulta.
     * @return
     */
    public String url()
    {
        StringBuilder url = new StringBuilder();
        if (Strings.isNonEmpty(filter))
        {
            // The filter is written as "filter:" so parseUrl reads it back into the filter field;
            // it is cleaned like a condition value below, so it stays one expression.
            url.append("filter:").append(Strings.replaceAll(filter.replaceAll(";", "").replaceAll(",", ";"),
                    "", "<:", ">:", "!~", ":", "~", "\\*", "<", ">", "!"));
        }
        for (Condition condition : conditions)
        {
            if (url.length() > 0)
            {
                url.append(",");
            }
            // Semicolons are removed before commas become semicolons, so value commas can't break
            // the list. Example: "a,b;c" becomes "a;bc".
            String value = condition.getValue().toString();
            value = value.replaceAll(";", "");
            value = value.replaceAll(",", ";");

            // para não conflitar com nenhum dos caracteres especiais:
            // ":", "~", "*", "<", ">", "!"
            value = Strings.replaceAll(value, "", "<:", ">:", "!~", ":", "~", "\\*", "<", ">", "!");
            url.append(condition.getProperty());
            url.append(condition.getOperator());
            url.append(value);
        }
        return url.toString();
    }

    /**
     * Obter o objeto consulta a partir de uma URL
     * @param text
     * @return
     */
    public static Search fromUrl(String text)
    {
        Search search = new Search();
        search.parseUrl(text);
        return search;
    }
}
