/*
 * Lombok data holder for an id, name, document, email and address; with Jackson's NON_NULL
 * setting, any field left null is left out of the JSON.
 */
package br.com.garvitix.domain.model.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmpresaResponse {
    private Long id;
    private String name;
    private String document;
    private String email;
    private String address;
}
