/*
 * Holds one quoted item line inside CotacaoFornecedorDTO's items list, with all seven fields read
 * and written as JSON properties.
 */
package br.com.garvitix.domain.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CotacaoItemFornecedorDTO {

    private Long code;
    private String referenceCode;
    private Double qty;
    private Double qtyConverted;
    private Double unitAmount;
    private Double totalAmount;
    private Boolean itemAvailable;
}
