package br.com.garvitix.domain.entity.paymentPriceRule;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

import lombok.Data;

/**
 * A class rule (CLA) repeats its id once per customer, company and payment, and a customer rule
 * (CLI) id may equal a class rule id; the description names all of these, so id and description
 * together are unique per row.
 */
@Entity
@Data
@IdClass(PaymentPriceRuleEntity.Key.class)
public class PaymentPriceRuleEntity {

    @Id
    private Long id;

    @Id
    private String description;

    private String target;

    private Integer paymentCode;

    private String descriptionPayment;

    private String isAllCompany;

    private Long customerId;

    private Long companyId;

    @Data
    public static class Key implements Serializable {
        private static final long serialVersionUID = 1L;

        private Long id;

        private String description;
    }
}
