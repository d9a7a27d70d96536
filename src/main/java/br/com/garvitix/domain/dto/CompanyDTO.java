/*
 * Serializable company id and name, nested in the product and fuel-product DTOs.
 */
package br.com.garvitix.domain.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CompanyDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;

}
