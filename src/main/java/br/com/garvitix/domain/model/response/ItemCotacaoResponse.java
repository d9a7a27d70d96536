/*
 * Holds one quoted item as a JSON response, with its identifiers, quantities, amounts and
 * availability flag. Null fields are left out of the JSON.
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
public class ItemCotacaoResponse {

    private Long id;
    private Long code;
    private String barcode;
    private String referenceCode;
    private String description;
    private String unitDescription;
    private Double conversionFactor;
    private Double qty;
    private Double qtyConverted;
    private Double unitAmount;
    private Double totalAmount;
    private Boolean itemAvailable;
}
