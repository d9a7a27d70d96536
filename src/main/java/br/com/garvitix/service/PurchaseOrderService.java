/*
 * Declares listing purchase orders and updating their status, each from a BodyMessage.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface PurchaseOrderService {
    String getPurchaseOrders(BodyMessage bodyMessage);
    String updateStatus(BodyMessage bodyMessage);
}
