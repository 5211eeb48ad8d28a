package app.modular;

/**
 * Builds exp/log tables for arithmetic modulo 929. multiply and inverse read them, so both assume
 * inputs in 0..928.
 */
public final class ModulusField {
   public static final ModulusField INSTANCE = new ModulusField();
   public final int[] expTable = new int[929];
   public final int[] logTable = new int[929];
   public final ModulusPoly zero;
   public final ModulusPoly one;

   public ModulusField() {
      int x = 1;

      // powers of the generator 3 modulo 929 and their logarithms
      for(int i = 0; i < 929; ++i) {
         this.expTable[i] = x;
         x = x * 3 % 929;
      }

      // Stops at 927 because expTable[928] is 1 again (3^928 ≡ 1 mod 929), so logTable[1] stays 0.
      for(int i = 0; i < 928; ++i) {
         this.logTable[this.expTable[i]] = i;
      }

      this.zero = new ModulusPoly(this, new int[]{0});
      this.one = new ModulusPoly(this, new int[]{1});
   }

   public final int inverse(int value) {
      if (value == 0) {
         throw new ArithmeticException();
      } else {
         // Exponents wrap at 928, so 928 − log(v) indexes v's inverse.
         int index = 929 - this.logTable[value] - 1;
         return this.expTable[index];
      }
   }

   public final int multiply(int a, int b) {
      return a != 0 && b != 0 ? this.expTable[(this.logTable[a] + this.logTable[b]) % 928] : 0;
   }
}
