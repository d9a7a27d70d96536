/*
 * Maps an entity to three columns: cod_almoxarifado as the id, des_almoxarifado as a description,
 * and cod_empresa as a company code. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package br.com.garvitix.domain.entity.almoxarifado;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
@SuppressWarnings("Duplicates")
public class AlmoxarifadoEntity {

    @Id
    @Column(name = "cod_almoxarifado")
    private Long id;

    @Column(name = "des_almoxarifado")
    private String desAlmoxarifado;

    @Column(name = "cod_empresa")
    private Long codEmpresa;
}
