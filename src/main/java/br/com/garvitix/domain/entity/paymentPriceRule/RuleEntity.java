package br.com.garvitix.domain.entity.paymentPriceRule;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.SqlResultSetMapping;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * id and description are the only columns never null, and Hibernate drops a row whose key has a
 * null part. A class rule gives one row per customer-company link with the same key, so its rows
 * are built through the RuleEntityRows mapping, one object a row, and not looked up by key.
 */
@Entity
@Data
@NoArgsConstructor
@AllArgsConstructor
@IdClass(RuleEntity.Key.class)
@SqlResultSetMapping(name = "RuleEntityRows", classes = @ConstructorResult(targetClass = RuleEntity.class, columns = {
        @ColumnResult(name = "id", type = Long.class),
        @ColumnResult(name = "description", type = String.class),
        @ColumnResult(name = "negotiatedPrice", type = BigDecimal.class),
        @ColumnResult(name = "pumpPrice", type = BigDecimal.class),
        @ColumnResult(name = "marginProfitPercent", type = BigDecimal.class),
        @ColumnResult(name = "marginProfitPrice", type = BigDecimal.class)}))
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
