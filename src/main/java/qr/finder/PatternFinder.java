package qr.finder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import decoding.DecodeHints;
import raster.BitMatrix;

/**
 * Finds finder-pattern centres in a BitMatrix and collects them in candidates. A horizontal
 * 1:1:3:1:1 run is cross-checked vertically, horizontally and diagonally. counts is one shared
 * scratch buffer that every handlePossibleCenter call overwrites, so concurrent calls on one
 * instance would corrupt each other.
 */
public final class PatternFinder
{
    public static final ModuleSizeComparator MODULE_SIZE_COMPARATOR = new ModuleSizeComparator();
    public boolean marked;
    public final BitMatrix image;
    /**
     * Holds only PatternCandidate objects. When a new sighting merges into an entry, the entry is
     * replaced by a new object, not changed in place.
     */
    public final ArrayList candidates = new ArrayList();
    public final int counts[] = new int[5];
    public final DecodeHints listener;

    public PatternFinder(BitMatrix image, DecodeHints listener)
    {
        this.image = image;
        this.listener = listener;
    }

    /**
     * Returns the middle of the central run, given the index just past the last run. Example:
     * counts {1,1,3,1,1} ending at 10 gives 10 - 1 - 1 - 1.5 = 6.5.
     */
    public static float centerFromEnd(int[] counts, int end)
    {
        return ((float)(end - counts[4] - counts[3]) - (float)counts[2] / 2.0F);
    }

    /**
     * All five runs must be non-empty and total at least 7 pixels. Each run must be strictly
     * within half a module of the 1:1:3:1:1 shape, and the centre within 1.5 modules of 3.
     * Example: {2,2,6,2,2} gives module 2 and passes, but a first run of 3 is off by exactly 1 and
     * fails.
     */
    public static boolean isFinderRatio(int[] stateCount)
    {
        int totalFinderSize = 0;

        int i;
        for(i = 0; i < 5; i++)
        {
        	int count = stateCount[i];
            if (count == 0)
                return false;
            totalFinderSize += count;
        }

        if (totalFinderSize < 7)
            return false;
        
        float moduleSize = (float)totalFinderSize / 7F;
        float maxVariance = moduleSize / 2.0F;
        return Math.abs(moduleSize - stateCount[0]) < maxVariance && Math.abs(moduleSize - stateCount[1]) < maxVariance && Math.abs(3F * moduleSize - stateCount[2]) < 3F * maxVariance && Math.abs(moduleSize - stateCount[3]) < maxVariance && Math.abs(moduleSize - stateCount[4]) < maxVariance;
    }

    /**
     * i is the row and j the column just past the horizontal run described by stateCount. Returns
     * true, after adding or merging a candidate, only when all three cross-checks succeed.
     */
    public final boolean handlePossibleCenter(int i, int j, int stateCount[])
    {
        float centerI, centerJ;
        
    	int totalModuleSize = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        // The cast truncates, so a centre of 6.5 is scanned in column 6.
        int centerX = (int)centerFromEnd(stateCount, j);
        // Each outer run in the vertical and horizontal checks is capped by the length of the
        // horizontal centre run. A longer run cannot belong to the same pattern.
        int maxCount = stateCount[2];
        BitMatrix image = this.image;
        int height = image.height;
        int counts[] = this.counts;
        counts[0] = 0;
        counts[1] = 0;
        counts[2] = 0;
        counts[3] = 0;
        counts[4] = 0;

        // vertical cross-check through the column of the candidate
        int k;
        // Scans up from row i: dark centre, then light, then dark. Reaching the top edge inside
        // the centre or light run rejects. 0/0 gives NaN, the failure marker tested once the chain
        // ends.
        for (k = i; k >= 0 && image.isSet(centerX, k); k--)
            counts[2]++;

        if (k < 0)
            centerI = (0.0F / 0.0F);
        else
        {
            for (; k >= 0 && !image.isSet(centerX, k); k--)
                if (counts[1] > maxCount)
                    break;
                else
                    counts[1]++;

            if (k < 0 || counts[1] > maxCount)
                centerI = (0.0F / 0.0F);
            else
            {
                for (; k >= 0 && image.isSet(centerX, k); k--)
                    if (counts[0] > maxCount)
                        break;
                    else
                        counts[0]++;

                if (counts[0] > maxCount)
                    centerI = (0.0F / 0.0F);
                else
                {
                    // Restarts at i + 1 so pixel i is not counted twice. The upward loops stop
                    // once a count exceeds maxCount, the downward ones once it reaches it.
                    for (k = i + 1; k < height && image.isSet(centerX, k); k++)
                        counts[2]++;

                    if (k == height)
                        centerI = (0.0F / 0.0F);
                    else
                    {
                        for (; k < height && !image.isSet(centerX, k); k++)
                            if (counts[3] >= maxCount)
                                break;
                            else
                                counts[3]++;

                        if (k == height || counts[3] >= maxCount)
                            centerI = (0.0F / 0.0F);
                        else
                        {
                            for (; k < height && image.isSet(centerX, k); k++)
                                if (counts[4] >= maxCount)
                                    break;
                                else
                                    counts[4]++;

                            if (counts[4] >= maxCount)
                                centerI = (0.0F / 0.0F);
                            else
                            {
                                int currentState = counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
                                // The vertical total must differ from the horizontal total by
                                // under 40%. With total 14, a difference of 6 rejects and 5
                                // passes.
                                if (Math.abs(currentState - totalModuleSize) * 5 >= totalModuleSize * 2 || !isFinderRatio(counts))
                                    centerI = (0.0F / 0.0F);
                                else
                                    centerI = centerFromEnd(counts, k);
                            }
                        }
                    }
                }
            }
        }
        if (Float.isNaN(centerI))
            return false;
        
        // The horizontal check rescans the refined row from the vertical check, not row i.
        int centerY = (int)centerI;
        maxCount = stateCount[2];
        int width = image.width;
        counts[0] = 0;
        counts[1] = 0;
        counts[2] = 0;
        counts[3] = 0;
        counts[4] = 0;

        // horizontal cross-check through the row of the candidate
        for (k = centerX; k >= 0 && image.isSet(k, centerY); k--)
            counts[2]++;

        if (k < 0)
            centerJ = (0.0F / 0.0F);
        else
        {
            for (; k >= 0 && !image.isSet(k, centerY); k--)
                if (counts[1] > maxCount)
                    break;
                else
                    counts[1]++;

            if (k < 0 || counts[1] > maxCount)
                centerJ = (0.0F / 0.0F);
            else
            {
                for (; k >= 0 && image.isSet(k, centerY); k--)
                    if (counts[0] > maxCount)
                        break;
                    else
                        counts[0]++;

                if (counts[0] > maxCount)
                    centerJ = (0.0F / 0.0F);
                else
                {
                    for (k = centerX + 1; k < width && image.isSet(k, centerY); k++)
                        counts[2]++;

                    if (k == width)
                        centerJ = (0.0F / 0.0F);
                    else
                    {
                        for (; k < width && !image.isSet(k, centerY); k++)
                            if (counts[3] >= maxCount)
                                break;
                            else
                                counts[3]++;

                        if (k == width || counts[3] >= maxCount)
                            centerJ = (0.0F / 0.0F);
                        else
                        {
                            for (; k < width && image.isSet(k, centerY); k++)
                                if (counts[4] >= maxCount)
                                    break;
                                else
                                    counts[4]++;

                            if (counts[4] >= maxCount)
                                centerJ = (0.0F / 0.0F);
                            else
                            {
                                int currentState = counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
                                // This tolerance is stricter, under 20%. With total 14, a
                                // difference of 3 rejects and 2 passes.
                                if (5 * Math.abs(currentState - totalModuleSize) >= totalModuleSize || !isFinderRatio(counts))
                                    centerJ = (0.0F / 0.0F);
                                else
                                    centerJ = centerFromEnd(counts, k);
                            }
                        }
                    }
                }
            }
        }

        if (Float.isNaN(centerJ))
            return false;
        
        int centerInt2 = (int)centerJ;
        counts[0] = 0;
        counts[1] = 0;
        counts[2] = 0;
        counts[3] = 0;
        counts[4] = 0;

        // diagonal cross-check through the candidate
        for(k = 0; centerY >= k && centerInt2 >= k && image.isSet(centerInt2 - k, centerY - k); k++)
            counts[2]++;

        // The diagonal goes up-left and then down-right with no maxCount cap. Every run except the
        // lower half of the centre must be non-empty. Its tolerance is size / 1.333, about 0.75
        // module, instead of half a module.
        boolean flag;
        if (counts[2] == 0)
            flag = false;
        else
        {
            for (; centerY >= k && centerInt2 >= k && !image.isSet(centerInt2 - k, centerY - k); k++)
                counts[1]++;

            if (counts[1] == 0)
                flag = false;
            else
            {
                for (; centerY >= k && centerInt2 >= k && image.isSet(centerInt2 - k, centerY - k); k++)
                    counts[0]++;

                if (counts[0] == 0)
                    flag = false;
                else
                {
                    int maxJ = image.height;
                    int maxK = image.width;
                    
                    // k restarts at 1 so the centre pixel counted going up is not counted again.
                    for(k = 1; centerY + k < maxJ && centerInt2 + k < maxK && image.isSet(centerInt2 + k, centerY + k); k++)
                        counts[2]++;

                    for (; centerY + k < maxJ && centerInt2 + k < maxK && !image.isSet(centerInt2 + k, centerY + k); k++)
                        counts[3]++;

                    if (counts[3] == 0)
                        flag = false;
                    else
                    {
                        for (; centerY + k < maxJ && centerInt2 + k < maxK && image.isSet(centerInt2 + k, centerY + k); k++)
                            counts[4]++;

                        if (counts[4] == 0)
                            flag = false;
                        else
                        {
                            int total = counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
                            if (total < 7)
                                flag = false;
                            else
                            {
                                float moduleSize = (float)total / 7F;
                                float maxVariance = moduleSize / 1.333F;
                                if (Math.abs(moduleSize - counts[0]) < maxVariance && Math.abs(moduleSize - counts[1]) < maxVariance && Math.abs(3F * moduleSize - counts[2]) < 3F * maxVariance && Math.abs(moduleSize - counts[3]) < maxVariance && Math.abs(moduleSize - counts[4]) < maxVariance)
                                    flag = true;
                                else
                                    flag = false;
                            }
                        }
                    }
                }
            }
        }
        
        if (!flag)
            return false;
        
        // The module size comes from the original horizontal run, not the cross-check counts. A
        // 14-pixel run gives 2.
        float estimatedModuleSize = (float)totalModuleSize / 7F;
        boolean flag1 = false;
        ArrayList candidates = this.candidates;
        // Only the first candidate within one module in both axes and with a compatible size
        // absorbs the sighting.
        for(int index = 0; index < candidates.size(); index++)
        {
            PatternCandidate center = (PatternCandidate)candidates.get(index);
            if (Math.abs(centerI - center.centerY) <= estimatedModuleSize && Math.abs(centerJ - center.centerX) <= estimatedModuleSize)
            {
                float moduleSizeDiff = Math.abs(estimatedModuleSize - center.moduleSize);
                // Sizes are compatible when they differ by at most 1 pixel or by no more than the
                // stored size.
                if (moduleSizeDiff <= 1.0F || moduleSizeDiff <= center.moduleSize)
                {
                	int candidateCount = center.count;
                    int newCandidateCount = candidateCount + 1;
                    
                    // This is a count-weighted running mean. A stored row of 10 seen twice plus a
                    // new 13 gives (20 + 13) / 3 = 11.
                    float newCenterI = (center.centerY * (float)candidateCount + centerI) / newCandidateCount;
                    float newCenterJ = (center.centerX * (float)candidateCount + centerJ) / newCandidateCount;
                    float newModuleSize = ((float)candidateCount * center.moduleSize + estimatedModuleSize) / newCandidateCount;

                    candidates.set(index, new PatternCandidate(newCenterJ, newCenterI, newModuleSize, newCandidateCount));
                    flag1 = true;
                    break;
                }
            }
        }
        
        if (!flag1)
        {
            PatternCandidate newPatternCenter = new PatternCandidate(centerJ, centerI, estimatedModuleSize, 1);
            candidates.add(newPatternCenter);
            
            // The listener may be null and hears only about new candidates, never merges.
            if (listener != null)
                listener.onCandidateFound(newPatternCenter);
        }
        
        return true;
    }

    /**
     * True only if at least 3 candidates were seen two or more times and their sizes cluster
     * within 5% of the summed confirmed sizes. Example: three confirmed candidates of size 4 and
     * nothing else give average 4, deviation 0 and limit 0.6, so the result is true.
     */
    public final boolean hasConsistentModuleSizes()
    {
        ArrayList candidates = this.candidates;
        int countSum = candidates.size();
        float totalModuleSize = 0.0F;
        
        int totalFoundCount = 0;
        for(int i = 0; i < candidates.size(); i++)
        {
        	PatternCandidate center = (PatternCandidate)candidates.get(i);
            if (center.count >= 2)
            {
                totalFoundCount++;
                totalModuleSize += center.moduleSize;
            }
        }
        
        if (totalFoundCount < 3)
            return false;
        
        // The sum covers only confirmed candidates but is divided by the full list size. The
        // deviation loop below visits every candidate.
        float averageModuleSize = totalModuleSize / countSum;
        float totalDeviation = 0.0F;

        for(int c = 0; c < candidates.size(); c++)
        {
        	PatternCandidate center = (PatternCandidate)candidates.get(c);
            totalDeviation += Math.abs(center.moduleSize - averageModuleSize);
        }
        
        return totalDeviation <= 0.05F * totalModuleSize;
    }

    /**
     * Sorts by ascending module size through Float.compare, so NaN sorts last. Any object that is
     * not a PatternCandidate throws ClassCastException.
     */
    public static final class ModuleSizeComparator implements Comparator, Serializable
    {

        @Override
        public final int compare(Object obj, Object obj1)
        {
            PatternCandidate center1 = (PatternCandidate)obj;
            PatternCandidate center2 = (PatternCandidate)obj1;
            return Float.compare(center1.moduleSize, center2.moduleSize);
        }
    }
    
}
