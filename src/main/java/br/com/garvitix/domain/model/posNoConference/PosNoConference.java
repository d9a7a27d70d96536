/*
 * Lombok data holder for one row: a Company, a LocalDate, a Long shift, a description and a
 * BigDecimal total difference, with builder and both constructors.
 */
package br.com.garvitix.domain.model.posNoConference;

import br.com.garvitix.domain.model.Company;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PosNoConference {

    private Company company;

    private LocalDate date;

    private Long shift;

    private String posDescription;

    private BigDecimal totalDifference;
}
