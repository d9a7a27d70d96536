/*
 * Lombok data holder pairing a Long id with a String description.
 */
package br.com.garvitix.domain.model.produto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GrupoResponse {

    private Long id;

    private String description;
}
