package br.com.garvitix.domain.entity.paymentPriceRule;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

import lombok.Data;

/**
 * id and description are the only columns never null, and Hibernate drops a row whose key has a
 * null part. A class rule is read for the one customer, company and payment of its listed row, so
 * no two of its rows share a key.
 */
@Entity
@Data
@IdClass(RuleEntity.Key.class)
public class RuleEntity {

    @Id
    private Long id;

    @Id
    private String description;

    private BigDecimal negotiatedPrice;

    private BigDecimal pumpPrice;

    private BigDecimal marginProfitPercent;

    private BigDecimal marginProfitPrice;

    @Data
    public static class Key implements Serializable {
        private static final long serialVersionUID = 1L;

        private Long id;

        private String description;
    }
}
