/*
 * Static numeric helpers: factorial, binomial coefficients, a negative binomial probability,
 * random draws from the shared RandomFactory generator and a NaN guard. main prints the
 * frequencies of 10000 sampled values.
 */
package edu.ou.utz8239.bayesnet.probabilties.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MathUtils {
	
	private static Logger logger = Logger.getLogger(MathUtils.class);
	
	/**
	 * The pattern 0.00 always prints two digits after the point, so 0.5 becomes 0.50.
	 */
	public static DecimalFormat TWO_SIG_FIGS = new DecimalFormat("0.00");
	
	public static int factorial(final int n){
		
		if(n == 0){
			return 1;
		}else{
			return n * factorial(n -1);
		}
		
	}

	public static long binomailCoefficient(final int n, int r) {
		
		 // Multiplies by n, n-1 and so on down to max(r, n-r)+1 while dividing by 1, 2, and so on.
		 // Each partial product is a binomial coefficient, so the integer division is exact.
		 // Example n=5, r=2: r becomes 3, t=5/1=5, then t=5*4/2=10.
		 long t = 1;
         int m = n-r;
         if (r<m) r=m;
         int i=n;
         int j=1;
         while (i>r){
        	 t=t*(i)/j;
        	 i--;j++;
         }
         
         return t;
	}
	
	/**
	 * Compute the probability of m number of failures before a n number of successes
	 * when the probability of success is q
	 * 
	 * @param m
	 *            number of failures
	 * @param n
	 *            number of receiving sucesses
	 * @param q
	 *            probability of a success
	 */
	public static double negativeBinomialDistribution(final int m, final int n, final double q){
		
		// Counts the ways to place m failures among the first m+n-1 trials, with the last trial
		// being the n-th success. Example m=1, n=2, q=0.5: 2*0.25*0.5=0.25.
		double firstTerm = binomailCoefficient(m + n - 1 , m);
		double secondTerm = Math.pow(q, n);
		double thirdTerm = Math.pow(1 - q, m);
		
		return firstTerm * secondTerm * thirdTerm;
		
	}
	
	public static int randomIntFromGeometric(final double p){
		// Uses inverse transform: floor(log U / log(1-p)) counts the failures before the first
		// success. Example p=0.5, U=0.2: -1.609/-0.693=2.32, which is truncated to 2.
		return (int) ( Math.log(RandomFactory.getRandomGenerator().nextDouble()) / Math.log(1 - p) );
	}
	
	public static int randomIntFromNegativeBinomial(final double r, final double p){
		
		int sum = 0;
		// Sums one geometric draw per pass; a fractional r rounds up, so r=2.5 makes 3 draws.
		for(int i = 0; i < r; i++){
			sum += randomIntFromGeometric(p);
		}
		
		return sum;
	}
	
	public static void main(String[] args){
		
		Map<Integer, Integer> frequency = new HashMap<Integer, Integer>();
		for(int i = 0; i < 10000; i++){
			final int next = randomIntFromNegativeBinomial(132.0d, 0.5d);
			if(!frequency.containsKey(next)){
				frequency.put(next, 1);
			}else{
				frequency.put(next, frequency.get(next) + 1);
			}
		}
		
		System.out.println(frequency);
		
		List<Integer> orderedKeys = new ArrayList<Integer>(frequency.keySet());
		Collections.sort(orderedKeys);
		
		for(int key: orderedKeys){
			System.out.println(key + " " + frequency.get(key).intValue() / 10000.0d);
		}
		
	}
	
	public static double shieldNaN(final double val, final double def){
		
		if(Double.isNaN(val)){
			return def;
		}
		
		return val;
		
	}
	
}
