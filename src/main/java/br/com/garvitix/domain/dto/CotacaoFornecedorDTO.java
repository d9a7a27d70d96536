/*
 * Holds one supplier's quote terms and its item lines for JSON exchange. The three @JsonIgnore
 * fields exist only in Java.
 */
package br.com.garvitix.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CotacaoFornecedorDTO {

    private Long paymentConditionCode;
    private String dateExpiration;
    private Double porterageAmount;
    private String porterageType;
    private Long qtyDaysDelivery;
    private String observation;
    private List<CotacaoItemFornecedorDTO> items;
    /**
     * Jackson skips these three fields when reading and when writing, so only code can set them.
     */
    @JsonIgnore
    private Long seqPlanCotacaoFor;
    @JsonIgnore
    private Long codFornecedor;
    @JsonIgnore
    private Double vlrTotalCotacao;
}
