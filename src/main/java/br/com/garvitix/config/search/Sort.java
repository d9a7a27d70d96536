/*
 * One search sort order: a property and its direction, both kept as text.
 */
package br.com.garvitix.config.search;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Sort
{
    private String property;
    private String direction;
}
