/*
 * Maps each row of the product_search table onto a plain bean with getters and setters. JPA reads
 * and writes the annotated fields directly. Each field is bound to an explicitly named snake_case
 * column. A row carries product identity, prices, two profit and margin pairs suffixed A and B,
 * and the owning company's id and name.
 */
package br.com.garvitix.domain.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "product_search")
@SuppressWarnings("Duplicates")
public class ProductSearchEntity {

    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "name")
    private String name;

    @Column(name = "internal_code")
    private String internalCode;

    @Column(name = "ean")
    private String ean;

    /**
     * Monetary and percentage columns use BigDecimal, so decimal values read from the database
     * keep their exact scale.
     */
    @Column(name = "sale_price")
    private BigDecimal salePrice;

    @Column(name = "credit_price")
    private BigDecimal creditPrice;

    @Column(name = "cost_price")
    private BigDecimal costPrice;

    /**
     * The A and B profit and margin values are read as stored and are not computed from the prices
     * in this class.
     */
    @Column(name = "profit_value_a")
    private BigDecimal profitValueA;

    @Column(name = "margin_percent_a")
    private BigDecimal marginPercentA;

    @Column(name = "profit_value_b")
    private BigDecimal profitValueB;

    @Column(name = "margin_percent_b")
    private BigDecimal marginPercentB;

    /**
     * The company name sits on the row next to its id, so no relation to another entity is mapped
     * here.
     */
    @Column(name = "company_id")
    private Long companyId;

    @Column(name = "company_name")
    private String companyName;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInternalCode() {
        return internalCode;
    }

    public String getEan() {
        return ean;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public BigDecimal getCreditPrice() {
        return creditPrice;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public BigDecimal getProfitValueA() {
        return profitValueA;
    }

    public BigDecimal getMarginPercentA() {
        return marginPercentA;
    }

    public BigDecimal getProfitValueB() {
        return profitValueB;
    }

    public BigDecimal getMarginPercentB() {
        return marginPercentB;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Setters only assign and accept null, so nothing here enforces that a row has a name, price
     * or company.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setInternalCode(final String internalCode) {
        this.internalCode = internalCode;
    }

    public void setEan(final String ean) {
        this.ean = ean;
    }

    public void setSalePrice(final BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public void setCreditPrice(final BigDecimal creditPrice) {
        this.creditPrice = creditPrice;
    }

    public void setCostPrice(final BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public void setProfitValueA(final BigDecimal profitValueA) {
        this.profitValueA = profitValueA;
    }

    public void setMarginPercentA(final BigDecimal marginPercentA) {
        this.marginPercentA = marginPercentA;
    }

    public void setProfitValueB(final BigDecimal profitValueB) {
        this.profitValueB = profitValueB;
    }

    public void setMarginPercentB(final BigDecimal marginPercentB) {
        this.marginPercentB = marginPercentB;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }
}
