/*
 * Lombok data holder of descriptive and contact fields as strings, plus a Long id and an Integer
 * main company code; the class of the same simple name in the response package has fewer fields
 * and drops nulls from JSON.
 */
package br.com.garvitix.domain.model.empresa;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmpresaResponse {

    private Long id;

    private String name;

    private String socialName;

    private String cnpj;

    private String state;

    private String stateSubscription;

    private String citySubscription;

    private String address;

    private String city;

    private String neighborhood;

    private String zipCode;

    private String indMatriz;

    private Integer mainCompanyCode;

    private String email;

    private String phone;
}
