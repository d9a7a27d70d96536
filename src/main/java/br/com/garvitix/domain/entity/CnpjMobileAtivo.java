/*
 * JPA entity keyed by its cnpj string, also storing pessoa.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class CnpjMobileAtivo {

    @Id
    private String cnpj;
    private String pessoa;
}
