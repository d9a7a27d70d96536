/*
 * Carries a single nullable blocked flag, with the class annotations generating its accessors,
 * constructors, equality and text output.
 */
package br.com.garvitix.domain.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class CustomerNewStatusDTO implements Serializable {
    private static final long serialVersionUID = 8583334924511777716L;

    private Boolean blocked;
}
