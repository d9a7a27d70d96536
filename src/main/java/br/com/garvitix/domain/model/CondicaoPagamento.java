/*
 * Plain Lombok value with builder holding an id and a description.
 */
package br.com.garvitix.domain.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CondicaoPagamento {

    private Long id;

    private String description;
}
