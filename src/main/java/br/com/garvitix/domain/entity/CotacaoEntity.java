/*
 * JPA entity with an identity-generated key plus description, date, two indicator strings, user
 * name, company code and CNPJ columns, each mapped by explicit column name.
 */
package br.com.garvitix.domain.entity;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class CotacaoEntity {

    /**
     * The key stays null until insert, so Lombok's equals and hashCode change once saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "seq_plan_cotacao")
    private Long seqPlanCotacao;
    @Column(name = "des_plan_cotacao")
    private String desPlanCotacao;
    @Column(name = "dta_plan_cotacao")
    private LocalDate dtaPlanCotacao;
    @Column(name = "ind_status_cotacao")
    private String indStatusCotacao;
    @Column(name = "ind_tipo_cotacao")
    private String indTipoCotacao;
    @Column(name = "nom_usuario")
    private String nomUsuario;
    @Column(name = "cod_empresa")
    private Long codEmpresa;
    /**
     * The property name numCnpjEmpresa differs from column num_cnpj; JPQL queries must use the
     * property name.
     */
    @Column(name = "num_cnpj")
    private String numCnpjEmpresa;

}
