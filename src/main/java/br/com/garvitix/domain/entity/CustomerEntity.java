/*
 * Customer row with a database id, a separate code, name, nickname and CPF.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class CustomerEntity {

    @Id
    private Integer id;

    private Integer code;

    private String name;

    private String nickname;

    private String cpf;
}
