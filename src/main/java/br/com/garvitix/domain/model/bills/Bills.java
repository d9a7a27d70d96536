/*
 * One page of Bill values with total elements, page size, total pages and the next and previous
 * page numbers.
 */
package br.com.garvitix.domain.model.bills;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Bills {

    private List<Bill> data;

    private Integer totalElements;

    private Integer pageSize;

    private Integer totalPages;

    private Integer nextPage;

    private Integer prevPage;
}
