package app.modular;

import java.util.ArrayList;

import qr.finder.DecodeResult;
import qr.finder.Detector;
import qr.finder.PatternCandidate;

import barcode.DecodeHints;
import barcode.NotFoundException;

import matrix.BitMatrix;

/**
 * Kind picks one of two shapes. Kind 0: field is a ModulusField and coefficients an int[] stored
 * highest degree first. Kind 1: field is a BitMatrix and coefficients is handed to the Detector as
 * DecodeHints. Methods cast without checking kind, so calling one on the wrong kind throws
 * ClassCastException.
 */
public final class ModulusPoly {
   // 0: polynomial over a ModulusField, 1: pattern search over a BitMatrix
   public final int kind;
   public final Object field;
   public Object coefficients;

   /**
    * Empty arrays are rejected. Leading zeros are dropped so that only the zero polynomial starts
    * with 0, as isZero assumes: {0, 0, 5} becomes {5} and {0, 0} becomes {0}. An array without a
    * leading zero is kept, not copied.
    */
   public ModulusPoly(ModulusField field, int[] coefficients) {
      this.kind = 0;
      if (coefficients.length == 0) {
         throw new IllegalArgumentException();
      } else {
         this.field = field;
         int length = coefficients.length;
         // strip leading zero coefficients
         if (length > 1 && coefficients[0] == 0) {
            int firstNonZero;
            for(firstNonZero = 1; firstNonZero < length && coefficients[firstNonZero] == 0; ++firstNonZero) {
            }

            if (firstNonZero == length) {
               this.coefficients = new int[]{0};
            } else {
               this.coefficients = new int[length - firstNonZero];
               System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, ((int[])this.coefficients).length);
            }
         } else {
            this.coefficients = coefficients;
         }

      }
   }

   public ModulusPoly(BitMatrix matrix) {
      this.kind = 1;
      this.field = matrix;
   }

   /**
    * Arrays are aligned at their low-degree end: {1, 2} + {5, 928, 3} gives {5, (1+928)%929, 2+3}
    * = {5, 0, 5}.
    */
   public final ModulusPoly add(ModulusPoly other) {
      if (!((ModulusField)this.field).equals((ModulusField)other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else if (this.isZero()) {
         return other;
      } else if (other.isZero()) {
         return this;
      } else {
         int[] smallerCoefficients = (int[])this.coefficients;
         int[] largerCoefficients = (int[])other.coefficients;
         if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
         }

         int[] sumDiff = new int[largerCoefficients.length];
         int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
         System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

         for(int i = lengthDiff; i < largerCoefficients.length; ++i) {
            sumDiff[i] = (smallerCoefficients[i - lengthDiff] + largerCoefficients[i]) % 929;
         }

         return new ModulusPoly((ModulusField)this.field, sumDiff);
      }
   }

   /**
    * Two estimates are summed and divided by 14, one alone by 7. A NaN direction is dropped, and
    * NaN comes back only if both directions are NaN.
    */
   public final float moduleSizeOneWay(PatternCandidate from, PatternCandidate to) {
      int fromX = (int)from.x;
      int fromY = (int)from.y;
      int toX = (int)to.x;
      int toY = (int)to.y;
      float result = this.sizeOfRunBothWays(fromX, fromY, toX, toY);
      float result2 = this.sizeOfRunBothWays((int)to.x, toY, (int)from.x, fromY);
      if (Float.isNaN(result)) {
         return result2 / 7.0F;
      } else if (Float.isNaN(result2)) {
         return result / 7.0F;
      } else {
         return (result + result2) / 14.0F;
      }
   }

   /**
    * For a ≥ 2 this is Horner's rule from the highest degree: {2, 3} at a = 5 gives 2·5 + 3 = 13.
    */
   public final int evaluate(int a) {
      if (a == 0) {
         return this.coefficient(0);
      } else if (a == 1) {
         int result = 0;
         int[] coefficients = (int[])this.coefficients;
         int len = coefficients.length;

         for(int i = 0; i < len; ++i) {
            int coefficient = coefficients[i];
            result = (result + coefficient) % 929;
         }

         return result;
      } else {
         int result = ((int[])this.coefficients)[0];

         for(int i = 1; i < ((int[])this.coefficients).length; ++i) {
            result = (((ModulusField)this.field).multiply(a, result) + ((int[])this.coefficients)[i]) % 929;
         }

         return result;
      }
   }

   /**
    * continueY and continueH are the centre column and row. The window reaches continueX ·
    * moduleSize pixels each way, clipped to the image. right and bottom are the clipped width and
    * height, not edges, and either one below three modules throws NotFoundException.
    */
   public final DecodeResult find(float moduleSize, float continueX, int continueY, int continueH) throws NotFoundException {
      int halfSize = (int)(continueX * moduleSize);
      int left = Math.max(0, continueY - halfSize);
      int right = Math.min(((BitMatrix)this.field).width - 1, continueY + halfSize) - left;
      float finderWidth = moduleSize * 3.0F;
      if ((float)right < finderWidth) {
         throw NotFoundException.getInstance();
      } else {
         int top = Math.max(0, continueH - halfSize);
         int bottom = Math.min(((BitMatrix)this.field).height - 1, continueH + halfSize) - top;
         if ((float)bottom < finderWidth) {
            throw NotFoundException.getInstance();
         } else {
            Detector detector = new Detector((BitMatrix)this.field, left, top, right, bottom, moduleSize, (DecodeHints)this.coefficients);
            int stateRow = detector.width;
            int stateCol = detector.startX;
            int endOfScan = stateRow + stateCol;
            int maxI = detector.height;
            int iSkip = maxI / 2;
            int centerI = detector.startY + iSkip;
            int[] stateCount = new int[3];

            // scan rows alternating around the middle row
            for(int iGen = 0; iGen < maxI; ++iGen) {
               // iGen 0, 1, 2, 3, 4 gives rows centre, −1, +1, −2, +2.
               int i = centerI + ((iGen & 1) == 0 ? (iGen + 1) / 2 : -((iGen + 1) / 2));
               stateCount[0] = 0;
               stateCount[1] = 0;
               stateCount[2] = 0;

               int j;
               BitMatrix image;
               for(j = stateCol; j < endOfScan; ++j) {
                  image = detector.image;
                  if (image.get(j, i)) {
                     break;
                  }
               }

               // stateCount[0] and [2] count unset runs and [1] the set run between them. Leading
               // unset pixels were skipped, so the first pixel here moves state 0 straight to 1.
               int currentState = 0;

               while(j < endOfScan) {
                  image = detector.image;
                  if (image.get(j, i)) {
                     if (currentState == 1) {
                        ++stateCount[1];
                     } else {
                        if (currentState == 2) {
                           if (detector.foundPatternCross(stateCount)) {
                              DecodeResult potential = detector.handlePossibleCenter(i, j, stateCount);
                              if (potential != null) {
                                 return potential;
                              }
                           }

                           // The trailing unset run becomes the next candidate's leading run.
                           stateCount[0] = stateCount[2];
                           stateCount[1] = 1;
                           stateCount[2] = 0;
                           currentState = 1;
                        } else {
                           ++currentState;
                           ++stateCount[currentState];
                        }
                     }
                  } else {
                     if (currentState == 1) {
                        ++currentState;
                     }

                     ++stateCount[currentState];
                  }

                  ++j;
               }

               if (detector.foundPatternCross(stateCount)) {
                  DecodeResult potential = detector.handlePossibleCenter(i, endOfScan, stateCount);
                  if (potential != null) {
                     return potential;
                  }
               }
            }

            // No row returned a match, so fall back to the first stored candidate, or throw if
            // there is none.
            ArrayList<DecodeResult> results = detector.possibleCenters;
            if (!results.isEmpty()) {
               return (DecodeResult)results.get(0);
            } else {
               throw NotFoundException.getInstance();
            }
         }
      }
   }

   /**
    * Degree 0 is the last element; a degree above degree() gives a negative index and throws.
    */
   public final int coefficient(int degree) {
      return ((int[])this.coefficients)[((int[])this.coefficients).length - 1 - degree];
   }

   public final int degree() {
      return ((int[])this.coefficients).length - 1;
   }

   public final boolean isZero() {
      return ((int[])this.coefficients)[0] == 0;
   }

   public final ModulusPoly scale(int scalar) {
      if (scalar == 0) {
         return ((ModulusField)this.field).zero;
      } else if (scalar == 1) {
         return this;
      } else {
         int size = ((int[])this.coefficients).length;
         int[] product = new int[size];

         for(int i = 0; i < size; ++i) {
            product[i] = ((ModulusField)this.field).multiply(((int[])this.coefficients)[i], scalar);
         }

         return new ModulusPoly((ModulusField)this.field, product);
      }
   }

   /**
    * Lengths m and n give m + n − 1 terms: {1, 1}·{1, 928} = {1, 0, 928}, that is (x+1)(x−1) = x²
    * − 1 mod 929.
    */
   public final ModulusPoly multiplyPoly(ModulusPoly other) {
      if (!((ModulusField)this.field).equals((ModulusField)other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else if (!this.isZero() && !other.isZero()) {
         int[] aCoefficients = (int[])this.coefficients;
         int aLength = ((int[])this.coefficients).length;
         int[] bCoefficients = (int[])other.coefficients;
         int bLength = ((int[])other.coefficients).length;
         int[] product = new int[aLength + bLength - 1];

         for(int i = 0; i < aLength; ++i) {
            int aCoeff = aCoefficients[i];

            for(int j = 0; j < bLength; ++j) {
               int contrib = ((ModulusField)this.field).multiply(aCoeff, bCoefficients[j]);
               product[i + j] = (contrib + product[i + j]) % 929;
            }
         }

         return new ModulusPoly((ModulusField)this.field, product);
      } else {
         return ((ModulusField)this.field).zero;
      }
   }

   public final ModulusPoly negate() {
      int size = ((int[])this.coefficients).length;
      int[] negative = new int[size];

      for(int i = 0; i < size; ++i) {
         negative[i] = (929 - ((int[])this.coefficients)[i]) % 929;
      }

      return new ModulusPoly((ModulusField)this.field, negative);
   }

   /**
    * Axes are swapped when steep. Then tmpX and tmpY are the start and end on the major axis, and
    * fromY and toY on the minor axis. State advances on an unset pixel, then a set one, then an
    * unset one, and the third returns the distance to that pixel. Ending in state 2 measures to
    * one step past the end; otherwise the result is NaN.
    */
   public final float sizeOfRun(int fromX, int fromY, int toX, int toY) {
      boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
      int tmpX;
      int tmpY;
      if (steep) {
         tmpX = fromY;
         fromY = fromX;
         tmpY = toY;
         toY = toX;
      } else {
         tmpX = fromX;
         tmpY = toX;
      }

      // Bresenham walk counting black/white/black transitions
      int dx = Math.abs(tmpY - tmpX);
      int dy = Math.abs(toY - fromY);
      int error = -dx / 2;
      int xStep = tmpX < tmpY ? 1 : -1;
      int yStep = fromY < toY ? 1 : -1;
      int currentState = 0;
      int limit = tmpY + xStep;
      int x = tmpX;
      int y = fromY;

      while(x != limit) {
         int realX = steep ? y : x;
         int realY = steep ? x : y;
         boolean isBit = currentState == 1;
         if (isBit == ((BitMatrix)this.field).get(realX, realY)) {
            if (currentState == 2) {
               double deltaX = x - tmpX;
               double deltaY = y - fromY;
               return (float)Math.sqrt(deltaY * deltaY + deltaX * deltaX);
            }

            ++currentState;
         }

         error += dy;
         if (error > 0) {
            if (y == toY) {
               break;
            }

            y += yStep;
            error -= dx;
         }

         x += xStep;
      }

      return currentState == 2 ? (float)Math.sqrt((double)(toY - fromY) * (double)(toY - fromY) + (double)(limit - tmpX) * (double)(limit - tmpX)) : Float.NaN;
   }

   /**
    * Adds the run in the mirrored direction, clipped to the image with the other axis scaled by
    * the same fraction. From (10, 50) to (30, 70) mirrors to (−10, 30); x clips to 0 with scale
    * 0.5, so y becomes 50 − 20·0.5 = 40. 1 is subtracted because both runs start at the same
    * pixel.
    */
   public final float sizeOfRunBothWays(int fromX, int fromY, int toX, int toY) {
      float result = this.sizeOfRun(fromX, fromY, toX, toY);
      float scale = 1.0F;
      int otherToX = fromX - (toX - fromX);
      if (otherToX < 0) {
         scale = (float)fromX / (float)(fromX - otherToX);
         otherToX = 0;
      } else if (otherToX >= ((BitMatrix)this.field).width) {
         scale = (float)(((BitMatrix)this.field).width - 1 - fromX) / (float)(otherToX - fromX);
         otherToX = ((BitMatrix)this.field).width - 1;
      }

      int otherToY = (int)((float)fromY - (float)(toY - fromY) * scale);
      scale = 1.0F;
      if (otherToY < 0) {
         scale = (float)fromY / (float)(fromY - otherToY);
         otherToY = 0;
      } else if (otherToY >= ((BitMatrix)this.field).height) {
         scale = (float)(((BitMatrix)this.field).height - 1 - fromY) / (float)(otherToY - fromY);
         otherToY = ((BitMatrix)this.field).height - 1;
      }

      otherToX = (int)((float)fromX + (float)(otherToX - fromX) * scale);
      return result + this.sizeOfRun(fromX, fromY, otherToX, otherToY) - 1.0F;
   }

   public final ModulusPoly subtract(ModulusPoly other) {
      if (!((ModulusField)this.field).equals((ModulusField)other.field)) {
         throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
      } else {
         return other.isZero() ? this : this.add(other.negate());
      }
   }

   @Override
   public final String toString() {
      // Kind 1 falls back to Object's toString. A coefficient of 1 is omitted except in the
      // constant term: {1, 0, 5} prints "x^2 + 5".
      switch(this.kind) {
         case 0:
            StringBuilder result = new StringBuilder(this.degree() * 8);

            for(int degree = this.degree(); degree >= 0; --degree) {
               int coefficient = this.coefficient(degree);
               if (coefficient != 0) {
                  if (coefficient < 0) {
                     result.append(" - ");
                     coefficient = -coefficient;
                  } else if (result.length() > 0) {
                     result.append(" + ");
                  }

                  if (degree == 0 || coefficient != 1) {
                     result.append(coefficient);
                  }

                  if (degree != 0) {
                     if (degree == 1) {
                        result.append('x');
                     } else {
                        result.append("x^");
                        result.append(degree);
                     }
                  }
               }
            }

            return result.toString();
         default:
            return super.toString();
      }
   }
}
