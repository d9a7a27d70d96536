/*
 * Holds the receivable and payable dashboard entities together in one object. The getters and
 * setters are written out by hand, so Lombok's @Data does not generate its own versions of them.
 */
package br.com.garvitix.domain.model.bills;

import br.com.garvitix.domain.entity.dashboard.BillsPayDashEntity;
import br.com.garvitix.domain.entity.dashboard.BillsReceiveDashEntity;
import lombok.Data;

@Data
public class BillSummary {
    private BillsReceiveDashEntity billsReceivable;
    private BillsPayDashEntity billsPayable;

    public BillsReceiveDashEntity getBillsReceivable() {
        return billsReceivable;
    }

    public BillsPayDashEntity getBillsPayable() {
        return billsPayable;
    }

    public void setBillsReceivable(BillsReceiveDashEntity billsReceivable) {
        this.billsReceivable = billsReceivable;
    }

    public void setBillsPayable(BillsPayDashEntity billsPayable) {
        this.billsPayable = billsPayable;
    }
}
