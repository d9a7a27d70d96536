/*
 * Row of four string indicators: term note, postdated check, check and shipping letter.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class CustomerLimitEntity {

    @Id
    private Long id;

    private String indTermNote;

    private String indPostdatedCheck;

    private String indCheck;

    private String indShippingLetter;
}
