/*
 * Serializable product record: id, internal code and EAN; sale, credit and cost prices; two pairs
 * of profit value and margin percent, labelled A and B; and its company.
 */
package br.com.garvitix.domain.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProductDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;
    private String internalCode;
    private String ean;
    private BigDecimal salePrice;
    private BigDecimal creditPrice;
    private BigDecimal costPrice;
    private BigDecimal profitValueA;
    private BigDecimal marginPercentA;
    private BigDecimal profitValueB;
    private BigDecimal marginPercentB;
    private CompanyDTO company;

}
