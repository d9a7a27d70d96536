/*
 * Holds an id, a description and a company id as a Lombok value with builder.
 */
package br.com.garvitix.domain.model.almoxarifado;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AlmoxarifadoResponse {

    private Long id;

    private String description;

    private Long companyId;
}
