/*
 * Holds a person's CPF and RG, checks a CPF by recomputing its two check digits, and prints the
 * pair with the CPF masked.
 */
package app.sales;

import java.io.Serializable;

public final class PersonId implements Serializable {
    public String cpf = "";
    public String rg = "";

    public static final int[] weights = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Weights are right-aligned as in the CNPJ check: 9 digits take 10 down to 2, 10 digits take
     * 11 down to 2; a remainder of 0 or 1 yields 0.
     */
    public static int computeCheckDigit(String value, int[] weights) {
        int checkDigit = 0;
        int weightIndex;
        int digitWeight;
        for (weightIndex = value.length() - 1; weightIndex >= 0; weightIndex--) {
            digitWeight = Integer.parseInt(value.substring(weightIndex, weightIndex + 1)) * weights[(weights.length - value.length()) + weightIndex];
            checkDigit += digitWeight;
        }
        checkDigit = 11 - (checkDigit % 11);
        if (checkDigit > 9) {
            return 0;
        }
        return checkDigit;
    }

    public static boolean isValid(String str) {
        if (str == null || str.length() != 11) {
            return false;
        }
        Integer dig10 = computeCheckDigit(str.substring(0, 9), weights);
        Integer dig11 = computeCheckDigit(str.substring(0, 9) + dig10, weights);
        StringBuilder expected = new StringBuilder();
        expected.append(str.substring(0, 9));
        expected.append(dig10.toString());
        expected.append(dig11.toString());
        return str.equals(expected.toString());
    }

    /**
     * Keeps the first three characters and replaces the rest with eight asterisks; null or any
     * length other than 11 comes back unchanged.
     */
    public final String maskedCpf() {
        if (this.cpf == null || this.cpf.length() != 11)
            return this.cpf;
        String res = this.cpf.substring(0, 3) +
                "********";
        return res;
    }

    @Override
    public final String toString() {
        // With the default empty strings the result is "CPF: ", a CRLF and "RG: ", since an empty
        // string is neither null nor "null".
        String res = "";
        try {
            if (cpf != null && !"null".equals(cpf)) {
                res = "CPF: " + maskedCpf();
                if (rg != null && !"null".equals(rg)) {
                    if (cpf != null && !"null".equals(cpf)) {
                        res += "\r\n";
                    }
                    res += "RG: " + rg;
                }
            }
        } catch (Exception ex) {
        }
        return res;
    }
}
