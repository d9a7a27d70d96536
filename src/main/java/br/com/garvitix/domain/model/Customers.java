/*
 * One page of customer entities with the page size, the next and previous page numbers, and total
 * pages and elements, built through Lombok.
 */
package br.com.garvitix.domain.model;

import br.com.garvitix.domain.entity.CustomerEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Customers {

    private List<CustomerEntity> customers;

    private Integer pageSize;

    private Integer nextPage;

    private Integer prevPage;

    private Integer totalPages;

    private Integer totalElements;
}
