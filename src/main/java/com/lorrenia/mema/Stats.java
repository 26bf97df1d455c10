/*
 * Computes mean, variance, standard deviation and median in two separate modes. The array and
 * short-array constructors fill data and size, which mean, vari, std_dev and median read. The
 * (decPlaces, arrMax) constructor instead sets up a fixed-size ring of values that pushVal fills,
 * keeping a running sum and average. vri and dvi read that ring, and vri caches its result until
 * the next push.
 */
package com.lorrenia.mema;

import java.util.Arrays;

class Stats {

    short valCnt, arrMax, decPlaces, idx;
    double[] vals;
    boolean  vriGood;
    double   vriVal;

    int size;
    double[] data;
    double avg;
    double sum;

    public Stats(double[] data) {
        this.data = data;
        this.size = data.length;
    }

    public Stats(short[] pdata) {
        this.data = Arr.cpy_to_dbl(pdata);
        this.size = pdata.length;
    }

    public Stats(short[] pdata, boolean iShort) {
        this.data = Arr.cpy_to_dbl(pdata, iShort);
        this.size = pdata.length;
    }

    public Stats(short decPlaces, short arrMax) {
        this.decPlaces = decPlaces;
        this.arrMax = arrMax;
        vals = new double[arrMax];
        valCnt = 0;
        sum = 0.0;
    }

    /**
     * Negative values are ignored. Once arrMax values are stored, each new value overwrites the
     * oldest one and takes it out of the sum. For example, with arrMax 3, pushing 1, 2 and 3 gives
     * sum 6 and avg 2. Pushing 4 then wraps idx to 0, giving sum 6-1+4=9 and avg 3.
     */
    public void pushVal(Double val) {
        if (val < 0) return;
        // if overflow, set to start
        if (idx >= arrMax) {
            idx = 0;
        }
        if (idx < valCnt) {
            // subtract old value at this location
            sum -= vals[idx];
        } else {
            ++valCnt;
        }
        vals[idx] = val;
        // update sum with new value
        sum += val;
        avg = sum / valCnt;
        ++idx;
        // if beyond array end, will be set to zero prior
        // to next pushVal() call
        vriGood = false;
    }

    /**
     * This is the population variance of the stored values around the cached avg, recomputed only
     * when a push has cleared vriGood. For the values 1, 2 and 3 with avg 2, the squared
     * deviations sum to 2, so the variance is 2/3.
     */
    public double vri() {
        if (vals.length > 0
                && ! vriGood) {
            double val, sum = 0.0, avg = this.avg;
            double variance;

            int idx = this.valCnt;
            while (idx-- > 0) {
                val = vals[idx];
                sum += Math.pow((val - avg), 2);
            }
            variance = sum / this.valCnt;
            vriGood = true;
            vriVal = variance;
        }
        return vriVal;
    }

    public double dvi() {
        return Math.sqrt(vri());
    }

    double mean() {
        return (data.length > 0) ? (Arr.sum(data) / data.length) : 0;
    }

    /**
     * This is the population variance: squared deviations are divided by size, not size-1. For
     * data {2, 4} the mean is 3, the squared deviations sum to 2 and the result is 1. Empty data
     * returns 0.
     */
    double vari() {
        double mean = 0.0;
        if (size > 0) {
            mean = mean();
            double temp = 0;
            for (double a : data) {
                temp += (mean - a) * (mean - a);
            }
            mean = temp / size;
        }
        return mean;
    }

    double std_dev() {
        return Math.sqrt(vari());
    }

    /**
     * Sorting happens in place, so data stays sorted for every later call. For {3,1,2,4} the
     * sorted array is 1,2,3,4 and index is 2, so the result is (2+3)/2 = 2.5. For {5,1,3} it is
     * data[1] = 3.
     */
    public double median() {
        Arrays.sort(data);
        double median;
        int index = data.length / 2;

        if (data.length % 2 == 0) // is even length
            median = (data[index - 1] + data[index]) / 2.0;
        else // odd length
            median = data[index];
        return median;
    }
}
