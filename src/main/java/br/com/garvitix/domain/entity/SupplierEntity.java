package br.com.garvitix.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class SupplierEntity {

    @Id
    private Integer id;

    private String name;

    private String documentNumber;

    /**
     * Spelled as the SQL alias in CustomerRepository.getSupplier, which is also the JSON key.
     */
    private String adress;

    private String city;

    private String state;
}
