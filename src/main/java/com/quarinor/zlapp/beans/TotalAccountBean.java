/*
 * Result bean for the wallet total call; success and error message come from BaseBean.
 */
package com.quarinor.zlapp.beans;

/**
 * The wallet's total income.
 */
public class TotalAccountBean extends BaseBean {
    private String total_income;

    public String getTotal_income() {
        return total_income;
    }
}
