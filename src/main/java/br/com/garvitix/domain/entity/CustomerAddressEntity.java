/*
 * Customer row with name, nickname, document, address parts down to city and state, and a blocked
 * flag.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class CustomerAddressEntity {

    @Id
    private Integer id;

    private String name;

    private String nickname;

    private String document;

    private String address;

    private String neighborhood;

    private String city;

    private String state;

    private Boolean blocked;
}
