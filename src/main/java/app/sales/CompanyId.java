/*
 * Holds a company's trade name, CNPJ and state registration, validates a CNPJ by recomputing its
 * two check digits, and prints the identity as text lines.
 */
package app.sales;

import java.io.Serializable;

public final class CompanyId implements Serializable {
    public String tradeName;
    public String cnpj;

    public String stateRegistration;

    /**
     * Needs exactly 14 characters, and the first 12 must be digits or computeCheckDigit throws
     * NumberFormatException, which is not caught here. Digit 13 comes from the first 12, digit 14
     * from those plus digit 13, and the input is valid only if it equals that rebuilt string.
     */
    public static boolean isValid(String cnpj) {
        if (cnpj == null || cnpj.length() != 14)
            return false;

        Integer dig14;
        Integer sm;

        // Cálculo do 1º digito verificador
        sm = computeCheckDigit(cnpj.substring(0, 12), weights);

        // Cálculo do 2º digito verificador
        String tmp = cnpj.substring(0, 12) + sm;
        dig14 = computeCheckDigit(tmp, weights);

        String cnpjtmp = cnpj.substring(0, 12) +
                sm.toString() +
                dig14.toString();
        String orig = cnpj;

        // Verifica se o CNPJ informado é igual ao inicial + dig
        if (orig.equals(cnpjtmp))
            return true;

        return false;
    }

    /**
     * Weights are right-aligned to the input: 12 digits use weights from index 1 (5, 4, 3, 2, 9 …
     * 2), 13 digits use all of them. A remainder of 3 gives 8; remainders 0 and 1 give 11 and 10,
     * which become 0.
     */
    public static int computeCheckDigit(String strCnpj, int[] peso) {
        int sm = 0;
        for (int i = strCnpj.length() - 1; i >= 0; i--) {
            int num = Integer.parseInt(strCnpj.substring(i, i + 1));
            int r = peso[peso.length - strCnpj.length() + i] * num;
            sm = sm + r;
        }

        // Resto da divisão por 11...
        sm = 11 - (sm % 11);
        if (sm > 9)
            sm = 0;
        return sm;
    }

    public static final int[] weights = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Formats cnpj, not tradeName, as 2.3.3/4-2 digits. If cnpj has fewer than 14 characters,
     * substring throws.
     */
    public final String formattedCnpj() {
        return String.format("%s.%s.%s/%s-%s",
                cnpj.substring(0, 2),
                cnpj.substring(2, 5),
                cnpj.substring(5, 8),
                cnpj.substring(8, 12),
                cnpj.substring(12, 14));
    }


    @Override
    public final String toString() {
        String res = "";
        try {
            // Empty for a null cnpj or the literal text "null"; a cnpj too short to format throws
            // inside formattedCnpj, and the swallowed exception leaves the result empty.
            if (cnpj != null && !"null".equals(cnpj)) {
                res = "CNPJ: " + formattedCnpj();
                if (stateRegistration != null && !"null".equals(stateRegistration))
                    res += "\r\nIE: " + stateRegistration;

                if (tradeName != null && !"null".equals(tradeName))
                    res += "\r\n" + tradeName;
            }
        } catch (Exception ex) {
        }
        return res;
    }
}
