/*
 * Holds one quote as a JSON response: its own fields plus the nested company, supplier and item
 * objects. Lombok generates the accessors, builder and constructors.
 */
package br.com.garvitix.domain.model.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Jackson leaves out any null field, so unset values are missing from the JSON rather than written
 * as null.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CotacaoResponse {
    private Long id;
    private String dateCreatePrice;
    private String dateExpiration;
    private Double porterageAmount;
    private String porterageType;
    private Long qtyDaysDelivery;
    private String observation;
    private Boolean isQuoted;
    private EmpresaResponse company;
    private FornecedorResponse supplier;
    /**
     * An empty list is still written as an empty array, because only null is left out.
     */
    private List<ItemCotacaoResponse> items;
}
