/*
 * Declares four bill queries, each taking a BodyMessage and returning its response as a String.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface BillService {
    String getReceivable(BodyMessage bodyMessage);
    String getBillTotal(BodyMessage bodyMessage);
    String getBillPayable(BodyMessage bodyMessage);
    String getBillSummary(BodyMessage bodyMessage);
}
