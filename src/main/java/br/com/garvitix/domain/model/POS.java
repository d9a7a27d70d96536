/*
 * Holds an id and a description plus the Company it belongs to, nested as an object.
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
public class POS {

    private Long id;

    private String description;

    private Company company;
}
