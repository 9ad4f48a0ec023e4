/*
 * Lazily creates one shared Random, seeded from the integer system property iBayes.randomSeed when
 * it is set. Later calls reuse that generator, so the property is read only on the first call.
 */
package edu.ou.utz8239.bayesnet.probabilties.utils;

import java.util.Random;

public class RandomFactory {

	private static Random random;
	
	public static Random getRandomGenerator() {
		
		if(random == null){
			final Integer seed = Integer.getInteger("iBayes.randomSeed");
			if(seed != null){
				random = new Random(seed);	
			}else{
				random = new Random();
			}
		}
		
		return random;
	}
	
}
