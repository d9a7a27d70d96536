/*
 * Lombok data holder for one page of PosNoConference rows with Integer counts and neighbouring
 * page numbers, laid out like PurchaseOrdersData.
 */
package br.com.garvitix.domain.model.posNoConference;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PosNoConferenceData {

    private List<PosNoConference> data;

    private Integer totalElements;

    private Integer pageSize;

    private Integer totalPages;

    private Integer nextPage;

    private Integer prevPage;
}
