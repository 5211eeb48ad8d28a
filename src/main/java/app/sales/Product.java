/*
 * Describes a sellable product with its prices, stock, packaging and tax data, and computes the
 * price to charge for a quantity under a payment condition. applyPriceRules reads tiers, the
 * wholesale threshold, price lists, the minimum price and the table price, and writes the result
 * into finalPrice, replacing it whenever quantity is above zero. A shared repository flag,
 * usePercentPrice, switches minimum and list prices to percentage discounts off the base price.
 * The other methods format the product or derive a per-unit price.
 */
package app.sales;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.repository.AppRepository;

public final class Product implements Serializable {
    public int stock;
    public double price;
    public double listPrice;
    public double costPrice;
    public double freightPrice;
    public double taxRate;

    public double extraCost;
    public double adjustment;

    public int code;

    public String observation;

    public int packSize;
    public int requiresRounding;
    public int packCount;
    public double bonus;

    public int planId;

    public String ean;

    public String brand;

    public String supplier;

    public String reference;

    public String barcode;
    public int minQuantity;
    public String unit;
    public double baseMargin;
    public double discountPercent;
    public Date validUntil;

    public double markup;
    public double basePrice;
    public double baseCost;
    public double factor;

    public String description;
    public double discountLimit;
    public String group;
    public double maxValue;

    public double margin;

    /**
     * Percentage taken off price or off a matched list price, only while the repository's
     * usePercentPrice flag is set.
     */
    public double discountLevel;

    public double minimumPrice;
    public double extraPercent;
    public double maxDiscountPercent;
    // inf_adicional
    public String taxCode;
    // promotional unit price, shown with a leading "*" when above zero
    public double promoPrice;

    /**
     * A non-null code is appended to toString output.
     */
    public MeasureUnit measureUnit = new MeasureUnit();
    public Item2 rules;
    public RecordItem tax;
    public ItemKey units;
    public CodeLabel discount;
    public ArrayList<PriceListEntry> priceLists;
    public String notes;
    /**
     * While 0, a matched list price may override the minimum price and the result is capped at
     * price.
     */
    public int rulesApplied;
    public boolean featured;
    public Integer priority;
    public double tablePrice;
    public int sequence;

    public double wholesalePrice;
    public double wholesaleThreshold;
    public boolean wholesaleEnabled;

    /**
     * Quantity tiers: low is the starting quantity and high the unit price; when present they
     * replace the wholesale threshold fields.
     */
    public ArrayList<Sample> tiers;
    /**
     * A nonzero value is kept as is when applyPriceRules runs with quantity 0.
     */
    public PriceOutcome finalPrice;

    public double tierSurcharge;

    public double extraFee;

    public Date createdAt;
    public Date updatedAt;

    /**
     * Creates every list and nested object the pricing code iterates or dereferences, so a new
     * product can be priced without null checks; factor starts at 1 and maxDiscountPercent at 50.
     */
    public Product() {
        ArrayList<PriceListEntry> list = new ArrayList<>();
        this.priceLists = list;

        this.extraPercent = 0.0d;

        this.maxDiscountPercent = 50.0d;
        this.active = false;

        this.rules = new Item2();
        this.tax = new RecordItem();
        this.units = new ItemKey();
        this.discount = new CodeLabel();

        this.notes = "";

        this.rulesApplied = 0;
        this.featured = false;
        this.priority = 0;
        this.tablePrice = 0;
        this.sequence = 0;

        ArrayList<Sample> list2 = new ArrayList<>();
        this.tiers = list2;
        this.finalPrice = new PriceOutcome();
        this.tierSurcharge = 0.0d;

        this.extraCost = 0d;
        this.flagged = false;
        this.taxRate = 0.0;
        this.wholesaleEnabled = false;
        this.adjustment = 0.0;

        this.markup = 0.0;
        this.margin = 0.0;
        this.factor = 1.0d;
        this.discountLevel = 0.0d;

        this.extra = 0.0d;

        this.extraFee = 0.0d;
    }

    @Override
    public String toString() {
        // A null description prints as "null"; with no unit code the result looks like "Rice -
        // 12".
        String dsc = this.description + " - " + this.code;
        return this.measureUnit.code != null ? dsc + " - " + this.measureUnit.code : dsc;

    }

    /**
     * price 10 with packCount 4 gives 2.5; packCount 0 or 1 returns price rounded to two places.
     */
    public final double getUnitValue() {
        int i = this.packCount;
        return i > 1 ? AppUtils.roundScale(this.price / ((double) i), 2) : AppUtils.roundScale(this.price, 2);
    }

    public final String describe() {
        try {
            return this.code + " - " + this.description;
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    public final void applyPriceRules(boolean applyWholesaleFlag, int customerTableId, boolean applySurcharge, double quantity, boolean addCardFee, PaymentCondition cardCondition) {
        try {
            Log.i("PRODUTO", cardCondition.toString() + " - AVISTA " + cardCondition.allowsDiscount + " - DESC MAX" + cardCondition.price + " - TAB " + cardCondition.detail.id + " - PRO " + cardCondition.requiresApproval);
            // The payment plan's price table replaces the customer's default table
            int tableId;
            // A plan that requires approval and names a table overrides the customer's table; a
            // tableId of 0 still matches list entries whose id is 0.
            if (cardCondition.requiresApproval && cardCondition.detail.id > 0) {
                Log.i("PRODUTO", "MUDOU A TEBELA DE PRECO DO CLIENTE PARA A DO PLANO");
                tableId = cardCondition.detail.id;
            } else {
                if (customerTableId > 0) {
                    Log.i("PRODUTO", "CLIENTE TEM TABELA PADRAO - " + customerTableId);
                }
                tableId = customerTableId;
            }
            double minPrice = this.minimumPrice;
            // With percentage pricing, price 20 and discountLevel 10 give minPrice 18 without a
            // table price, or 25 - 2 = 23 with tablePrice 25.
            if (AppRepository.getInstance(null).usePercentPrice) {
                double percent = this.discountLevel;
                if (percent > 0.0d) {
                    minPrice = this.tablePrice > 0.0d ? this.tablePrice - ((this.price * percent) / 100.0d) : this.price - ((percent * this.price) / 100.0d);
                }
            }
            // With quantity 0 an earlier nonzero value is kept, and only the cap and card fee
            // below act on it.
            if (quantity > 0.0d) {
                this.finalPrice = new PriceOutcome();
            }
            boolean listMatched = false;
            if (this.finalPrice.value == 0.0d) {
                boolean wholesale = false;
                double tierPrice = 0.0d;
                // Every tier is checked and the last match wins; a tier matches when quantity
                // reaches low, high is positive, and it is unmarked or the condition allows
                // discounts. Tiers (10, 5.0) then (20, 4.5) with quantity 25 give 4.5. Without
                // tiers, wholesalePrice applies once quantity reaches a positive threshold.
                if (this.tiers.size() > 0) {
                    // The last matching tier wins
                    Iterator<Sample> it = this.tiers.iterator();
                    while (it.hasNext()) {
                        Sample next = it.next();
                        if (quantity >= next.low && next.high > 0.0d
                                && (next.valid && cardCondition.allowsDiscount || !next.valid)) {
                            tierPrice = next.high;
                            wholesale = true;
                        }
                    }
                } else if (this.wholesaleThreshold > 0.0d && this.wholesalePrice > 0.0d && quantity >= this.wholesaleThreshold) {
                    tierPrice = this.wholesalePrice;
                    wholesale = true;
                }
                // tierSurcharge is a percentage: 4.5 with 10 becomes 4.95.
                if (wholesale && applySurcharge && this.tierSurcharge > 0.0d) {
                    tierPrice += (this.tierSurcharge * tierPrice) / 100.0d;
                }
                // The wholesale flag is reported only on request; the price changes either way.
                if (applyWholesaleFlag) {
                    this.finalPrice.wholesale = wholesale;
                }
                // A tier or wholesale price wins; otherwise the lists are consulted, unless the
                // product has a positive minimumPrice, no table and no lists, in which case that
                // minimum is used as is.
                if (wholesale) {
                    this.finalPrice.value = AppUtils.roundScale(tierPrice, 2);
                    Log.i("PRODUTO", "Ativou atacado/varejo");
                } else if (!(this.minimumPrice > 0.0d) || tableId > 0 || this.priceLists.size() != 0) {
                    this.finalPrice.promotion = false;
                    Iterator<PriceListEntry> it = this.priceLists.iterator();
                    double surchargePercent = 0.0d;
                    // -1 marks that no entry has been read; it reaches finalValue when priceLists
                    // is empty.
                    double lowestPrice = -1.0d;
                    // Scans in order up to the entry for tableId, so lowestPrice, the promotion
                    // flag and surchargePercent reflect only the entries scanned; on a match
                    // lowestPrice becomes that entry's price.
                    while (it.hasNext()) {
                        PriceListEntry next = it.next();
                        double entryPrice = next.price;
                        if (lowestPrice == -1.0d) {
                            lowestPrice = entryPrice;
                        }
                        if (entryPrice < lowestPrice) {
                            lowestPrice = entryPrice;
                        }
                        // A list titled PROMOCAO in any case, or with flags 1, marks a promotion.
                        if (!this.finalPrice.promotion && (next.tableInfo.title.equalsIgnoreCase("PROMOCAO") || next.tableInfo.flags == 1)) {
                            this.finalPrice.promotion = true;
                        }
                        if (next.tableInfo.minY > 0.0d) {
                            surchargePercent = next.tableInfo.minY;
                        }
                        if (next.tableInfo.id != tableId) {
                            continue;
                        }
                        Log.i("PRODUTO", "ListaDePreco: " + AppUtils.formatCurrency(next.price, 2));
                        // Percentage pricing on the matched entry: 30 with discountLevel 10 gives
                        // 27.
                        if (AppRepository.getInstance(null).usePercentPrice && this.discountLevel > 0.0d) {
                            lowestPrice = next.price - (this.discountLevel * next.price / 100.0d);
                            Log.i("PRODUTO", "ListaDePrecoPerc: " + AppUtils.formatCurrency(lowestPrice, 2));
                        } else {
                            lowestPrice = next.price;
                        }
                        listMatched = true;
                        break;
                    }
                    if (listMatched && lowestPrice > 0.0d && minPrice == 0.0d) {
                        this.finalPrice.value = lowestPrice;
                        Log.i("PRODUTO", "ListaDePrecoTabCli: " + AppUtils.formatCurrency(lowestPrice, 2));
                    }
                    double finalValue;
                    // With minPrice above zero finalPrice.value is still 0 here, so a matched
                    // positive list price beats the minimum unless rules were applied; otherwise
                    // the minimum wins, and with no minimum the lowest price is used.
                    if (lowestPrice > 0.0d && minPrice > 0.0d && this.finalPrice.value < minPrice && listMatched && this.rulesApplied == 0) {
                        Log.i("PRODUTO", "Atendeu a regra de Marcos: ");
                        finalValue = lowestPrice;
                    } else if (minPrice > 0.0d) {
                        finalValue = minPrice;
                    } else {
                        finalValue = lowestPrice;
                    }
                    // Without a minimum, a non-promotional price with no matching table gets the
                    // discounts of every entry priced at the lowest value.
                    if (minPrice == 0.0d) {
                        if (!this.finalPrice.promotion && !listMatched) {
                            // Apply the discounts of the table holding the lowest price
                            for (PriceListEntry next : this.priceLists) {
                                if (next.tableInfo.discounts.size() > 0) {
                                    if (next.price == lowestPrice) {
                                        if (applySurcharge) {
                                            // Discounts compound: with applySurcharge, rows with
                                            // quantity 1 apply, otherwise rows with quantity 2,
                                            // each once quantity reaches its sum; 100 with 10 and
                                            // 5 percent gives 90, then 85.5.
                                            for (int index = 0; index < next.tableInfo.discounts.size(); index++) {
                                                Totals totals = (Totals) next.tableInfo.discounts.get(index);
                                                if (totals.quantity == 1 && quantity >= totals.sum) {
                                                    finalValue -= (totals.average * finalValue) / 100.0d;
                                                }
                                            }
                                        } else {
                                            for (int index = 0; index < next.tableInfo.discounts.size(); index++) {
                                                Totals totals = (Totals) next.tableInfo.discounts.get(index);
                                                if (totals.quantity == 2 && quantity >= totals.sum) {
                                                    finalValue -= (totals.average * finalValue) / 100.0d;
                                                }
                                            }
                                        }
                                    }
                                } else if (next.price == lowestPrice) {
                                    finalValue -= (next.tableInfo.minX * finalValue) / 100.0d;
                                }
                            }
                        } else if (surchargePercent > 0.0d && applySurcharge) {
                            // Promotions and matched tables get the minY surcharge instead: 50
                            // with 4 percent becomes 52.
                            finalValue = (surchargePercent * finalValue) / 100.0d + finalValue;
                        }
                        // Still -1, as with no list entries, means tablePrice is used, less the
                        // plan's percentage if it has one: 50 with 10 percent gives 45.
                        if (finalValue == -1.0d) {
                            if (cardCondition.price > 0.0d && lowestPrice <= 0.0d) {
                                finalValue = this.tablePrice - ((cardCondition.price * this.tablePrice) / 100.0d);
                            } else {
                                finalValue = this.tablePrice;
                            }
                        }
                    } else if (surchargePercent > 0.0d && applySurcharge) {
                        finalValue = (surchargePercent * finalValue) / 100.0d + finalValue;
                    }
                    // For plans needing approval, a value still at -1 becomes the plan's
                    // percentage off tablePrice, or minPrice if that is not positive.
                    if (cardCondition.requiresApproval && finalValue == -1.0d) {
                        if (cardCondition.price > 0.0d) {
                            Log.i("PRODUTO", "Valor de tabela: " + AppUtils.formatCurrency(this.tablePrice, 2));
                            finalValue = this.tablePrice - ((cardCondition.price * this.tablePrice) / 100.0d);
                            Log.i("PRODUTO", "Valor regra Delta Alimentos: " + AppUtils.formatCurrency(finalValue, 2));
                        }
                        if (finalValue <= 0.0d) {
                            Log.i("PRODUTO", "Valor regra Delta Alimentos Else: " + AppUtils.formatCurrency(minPrice, 2));
                            finalValue = minPrice;
                        }
                    }
                    // Stored unrounded, unlike the tier, wholesale and minimum paths.
                    this.finalPrice.value = finalValue;
                } else {
                    this.finalPrice.value = AppUtils.roundScale(this.minimumPrice, 2);
                    Log.i("PRODUTO", "N\u00e3o precisou calcular o valor");
                }
            }
            // With a minimum price and a matched list, a result above price is cut down to price
            // unless rules were applied.
            if (minPrice > 0.0d && this.finalPrice.value > this.price && listMatched && this.rulesApplied == 0) {
                this.finalPrice.value = this.price;
            }
            // The card fee is a percentage added, then rounded: 45 with rate 3 gives 46.35.
            if (addCardFee && cardCondition.discountRate > 0.0d) {
                this.finalPrice.value = AppUtils.roundScale((cardCondition.discountRate * this.finalPrice.value) / 100.0d + this.finalPrice.value, 2);
            }
            Log.i("PRODUTO", "valMinCadProd: " + AppUtils.formatCurrency(minPrice, 2));
            Log.i("PRODUTO", "calcularValorFinal: " + AppUtils.formatCurrency(this.finalPrice.value, 2));
            Log.i("PRODUTO", "TaxaCartao: " + AppUtils.formatCurrency(cardCondition.discountRate, 2));
            Log.i("PRODUTO", "AddTaxaCartao: " + AppUtils.toInt(Boolean.valueOf(addCardFee)));
        } catch (Exception e) {
            // Any exception, such as a null cardCondition or a list entry without a title, is only
            // logged; finalPrice keeps whatever was written before it.
            Log.e("PRODUTO", e.toString());
        }
    }

    public boolean active;
    public boolean flagged;
    public double extra;
}
