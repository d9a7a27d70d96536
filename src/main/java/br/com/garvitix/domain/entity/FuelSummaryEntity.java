/*
 * JPA entity holding one summary row per company and fuel: liters sold, gross revenue for this and
 * last year, cost, average prices, gross profit and margins, with Lombok generating accessors,
 * equals, hashCode and toString.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

/**
 * Relatório - Entidade
 *
 */
@Data
@Entity
public class FuelSummaryEntity implements Serializable {
    
    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 481259187320174102L;

    /**
     * No generation strategy is declared, so the id must be set before persisting.
     */
    @Id
    private Long id;
    private String cnpj;
    private String empresa;
    private String combustivel;
    private BigDecimal litrosVendidos;
    private BigDecimal receitaTotalBrutaAnoPassado;
    private BigDecimal receitaTotalBruta;
    private BigDecimal custoTotal;
    private BigDecimal precoMedio;
    private BigDecimal precoMedioCusto;
    private BigDecimal lucroBruto;
    private BigDecimal margemLucroLitro;
    private BigDecimal margemPercentual;
    private BigDecimal percentualVenda;
}
