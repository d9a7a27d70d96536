/*
 * One search filter: a property, an operator and the value to compare it with.
 */
package br.com.garvitix.config.search;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Condition
{
    private String property;
    private String operator;
    private Object value;
}
