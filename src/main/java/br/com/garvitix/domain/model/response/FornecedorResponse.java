/*
 * Lombok data holder for an id, name, document number, address, city and state; Jackson omits
 * every null field when it writes this class as JSON.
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
public class FornecedorResponse {
    private Long id;
    private String name;
    private String documentNumber;
    private String address;
    private String city;
    private String state;
}
