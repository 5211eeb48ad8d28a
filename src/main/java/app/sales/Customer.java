/*
 * Serializable customer record with public fields that screens and the order flow read and write
 * directly. The constructor fills the nested identity, document, contact, payment and category
 * objects and most lists, so those are not null on a new instance, while plain strings like name
 * and street start as null. Installments are kept as Objects and are cast to Installment when
 * describeBalance and sumAmounts add up their open amounts, so only Installment elements may go
 * in. Equality and hashing go by id alone, and clone gives a shallow copy.
 */
package app.sales;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public final class Customer implements Serializable, Cloneable {
    public int id;
    public String name;
    public int level;
    public boolean blocked;
    public String emailAddress;
    public int priority;
    public String alias;
    public String phone;
    public String city;
    public String neighborhood;
    public String zipCode;
    public String state;
    public Address2 identity;
    public PersonId document;
    public CompanyId contact;
    public String street;
    public String number;
    public String complement;
    public double total;

    public ArrayList<Object> tags;
    public double limit;

    public ArrayList<Object> installments;
    public int parcelCount;

    public ItemRef payment;
    public int count;
    public int rank;

    public String comment;
    public ArrayList<Object> extrato;
    public TwoPartValue category;
    public Date createdAt;
    public int sequence;
    // cod_tabela_preco, cod_plano_pagto and dia_visita (1..7)
    public int priceTableCode;
    public int paymentPlanCode;
    public int visitDay;
    public Date lastOrderDate;
    // 1 shows the alert icon (orders not yet invoiced); negative: 1 when negativado
    public int hasNonInvoicedOrders;
    public int negative;
    public String company;
    public String reference;
    // the least order value accepted for this customer
    public double minValue;
    public String observation;
    // a product reference hidden from this customer's product search
    public String excludedReference;
    public ArrayList<Order> orders;
    // text printed above the seller in the order receipt
    public String printHeader = "";

    /**
     * A new customer has id -1, empty nested objects and lists, empty alias and comment, and a
     * kind 0 TwoPartValue as category. Name, the address strings, orders and lastOrderDate stay
     * null, and createdAt is the moment of construction.
     */
    public Customer() {
        this.id = -1;
        this.identity = new Address2();
        this.document = new PersonId();
        this.contact = new CompanyId();
        this.installments = new ArrayList<>();
        this.extrato = new ArrayList<>();
        this.blocked = false;
        this.priority = 0;
        this.category = new TwoPartValue(0);
        this.createdAt = new Date();
        this.sequence = 0;
        this.rank = 0;
        this.payment = new ItemRef();
        this.level = 0;
        this.comment = "";
        this.count = 0;
        this.alias = "";
        this.tags = new ArrayList<>();
        this.limit = 0.0D;
    }

    /**
     * Shows the total minus what is still open. With total 1000, open installments of 300 and 200,
     * and freight 50, it returns "1.000,00 - 550,00 = 450,00". Every installments element must be
     * an Installment, or the cast throws.
     */
    public final String describeBalance(double freightValue) {
        double pending = 0.0D;

        for (Object installment : installments) {
            Installment balance = (Installment) installment;
            pending += balance.openAmount();
        }

        double currentBalance = pending + freightValue;
        double finalBalance = total - currentBalance;
        return AppUtils.formatCurrency(total, 2) + " - " + AppUtils.formatCurrency(currentBalance, 2) +
                " = " + AppUtils.formatCurrency(finalBalance, 2);
    }

    /**
     * True when document.cpf is exactly 11 characters after trimming; a null cpf throws.
     */
    public final boolean hasValidDocument() {
        return this.document.cpf.trim().length() == 11;
    }

    /**
     * Adds each installment's open amount and its fine; unlike describeBalance, it takes no
     * freight.
     */
    public final double sumAmounts() {
        double amountSum = 0.0D;

        for (int i = 0; i < installments.size(); ++i) {
            amountSum += ((Installment) installments.get(i)).openAmount()
                    + ((Installment) installments.get(i)).details.fine;
        }

        return amountSum;
    }

    /**
     * Shallow copy: the lists and nested objects are shared with the original, so a change made
     * through the clone shows in both.
     */
    @Override
    public final Object clone() {
        try {
            return super.clone();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Joins lines with CRLF: the identity city, then formatAddress after TEL.:, then the document
     * when hasValidDocument holds, otherwise the contact text. A part whose text is empty adds no
     * line.
     */
    public final String describeContact() {
        String describe = "CID.: " + identity.city.toString() + "\r\nTEL.: " + formatAddress();
        if (hasValidDocument()) {
            if (document.toString().length() > 0) {
                describe = describe + "\r\n" + document.toString();
            }
        } else if (contact.toString().length() > 0) {
            describe = describe + "\r\n" + contact.toString();
        }

        return describe;
    }

    /**
     * Joins street, number and complement with slashes, leaving out parts that are null, empty or
     * the word null in any case: "Rua A", "10" and "null" give "Rua A/10".
     */
    public final String formatAddress() {
        String describe = street;
        if (number != null && !number.isEmpty() && !number.equalsIgnoreCase("Null")) {
            describe = describe + "/" + number;
        }

        if (complement != null && !complement.isEmpty() && !complement.equalsIgnoreCase("Null")) {
            describe = describe + "/" + complement;
        }

        return describe;
    }

    /**
     * Equal when the ids match. other must be a non-null Customer, since anything else throws on
     * the cast or the field read.
     */
    @Override
    public final boolean equals(Object other) {
        Customer object = (Customer) other;
        return (id == object.id);
    }

    /**
     * The id itself, so equal customers share a hash code.
     */
    @Override
    public final int hashCode() {
        return id;
    }

    @Override
    public final String toString() {
        // Blocked customers show the trade name when it is not null, otherwise the name.
        String label = blocked ? (contact.tradeName != null ? contact.tradeName : name) : name;
        return label + " - " + id;
    }

    // Rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
