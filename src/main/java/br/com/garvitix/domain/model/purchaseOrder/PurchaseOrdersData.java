/*
 * Page of PurchaseOrderEntity rows with paging fields, filled by
 * PurchaseOrderRepository.getPurchaseOrders, where pageSize is the row count of that page and a
 * missing next or previous page is null.
 */
package br.com.garvitix.domain.model.purchaseOrder;

import br.com.garvitix.domain.entity.PurchaseOrderEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PurchaseOrdersData {

    private List<PurchaseOrderEntity> data;

    private Integer pageSize;

    private Integer nextPage;

    private Integer prevPage;

    private Integer totalPages;

    private Integer totalElements;
}
