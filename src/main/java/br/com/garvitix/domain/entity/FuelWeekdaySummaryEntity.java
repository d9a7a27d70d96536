/*
 * JPA entity holding liters sold and gross revenue per fuel and weekday, with Lombok-generated
 * accessors.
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
public class FuelWeekdaySummaryEntity implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Assigned by the application, as no generator is declared.
     */
    @Id
    private Long id;
    private String combustivel;
    private String diaSemana;
    private BigDecimal litrosVendidos;
    private BigDecimal receitaTotalBruta;
    
}
