/*
 * Lombok data holder pairing an Integer id with a description, buildable or constructed empty or
 * full.
 */
package br.com.garvitix.domain.model.paymentPriceRule;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Payment {

    private Integer id;

    private String description;
}
