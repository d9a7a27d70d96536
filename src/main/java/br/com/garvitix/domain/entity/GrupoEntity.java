/*
 * Item group row; @Column maps the id and description to the cod_grupo_item and des_grupo_item
 * columns.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class GrupoEntity {

    @Id
    @Column(name = "cod_grupo_item")
    private Long id;

    @Column(name = "des_grupo_item")
    private String desGrupoItem;
}
