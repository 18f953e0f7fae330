/*
 * Carries one journal entry's ids, type, account numbers, description and date as strings, and its
 * amount, balance and balanceOld as ints, all set through setters. Getters exist for the type, the
 * three sums, coopAccountNo, the description and the date.
 */
package mn.moco.monpaymerchant.statement.model;

/**
 * One journal entry of the account statement.
 */
public class Statement {

    private String id;
    private String transactionId;
    private String transactionNo;
    private String transactionType;
    /**
     * The three sums are int, so each holds whole values only, from -2,147,483,648 to
     * 2,147,483,647. Fractions have to be dropped or rounded before they are set.
     */
    private int amount;
    private int balance;
    private int balanceOld;
    private String accountNo;
    private String coopAccountNo;
    private String description;
    /**
     * Kept as the text it was given; nothing here parses it or checks its format.
     */
    private String date;

    public void setId(String id) {
        this.id = id;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getBalanceOld() {
        return balanceOld;
    }

    public void setBalanceOld(int balanceOld) {
        this.balanceOld = balanceOld;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getCoopAccountNo() {
        return coopAccountNo;
    }

    public void setCoopAccountNo(String coopAccountNo) {
        this.coopAccountNo = coopAccountNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
