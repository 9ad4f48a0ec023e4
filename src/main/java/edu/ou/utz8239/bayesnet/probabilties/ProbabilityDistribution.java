package edu.ou.utz8239.bayesnet.probabilties;

import edu.ou.utz8239.bayesnet.exceptions.CantHappenError;
import edu.ou.utz8239.bayesnet.probabilties.utils.RandomFactory;

import java.util.Arrays;
import java.util.Random;

/**
 * Mutable distribution over the values 0..degree-1 of one AttributeClass. New instances start with
 * every entry NaN, meaning unknown.
 */
public class ProbabilityDistribution {
	
	public static final double UNKNOWN_PROBABILITY = Double.NaN;
	private static final byte UNKNOWN_INDEX = -1;
	
	
	private final AttributeClass attributeClass;
	private double[] probabilities;
	/**
	 * Cached index of the most likely value; -1 means not yet computed. Every setter resets it.
	 */
	private byte mostLikely = UNKNOWN_INDEX;
	
	public ProbabilityDistribution(AttributeClass attrClass){
		attributeClass = attrClass;
		probabilities = new double[attrClass.getDegree()];
		Arrays.fill(probabilities, Double.NaN);
	}
	
	/**
	 * Pick a random attribute weighted by the current probabilities
	 * @param rand source of randomness
	 * @return the chosen attribute
	 */
	public Attribute getAssignment(Random rand){
		// Walks values in ascending probability and adds each to a running threshold. With
		// {0.5,0.2,0.3} the order is 1,2,0 with thresholds 0.2, 0.5 and 1.0, so rand 0.4 picks
		// index 2.
		int[] idxsSortedByProbs = getIdxsByAscProb();
		
		double randDouble = rand.nextDouble();
		double threshold = 0;
		
		for(int i = 0; i < idxsSortedByProbs.length; i++){
			threshold += probabilities[idxsSortedByProbs[i]];
			
			if(randDouble < threshold){
				return new Attribute(attributeClass, (byte) idxsSortedByProbs[i]); 
			}
		}
		
		// Reached when rand is not below the total. That happens if the sum is below 1, or if NaN
		// entries make every comparison false.
		throw new CantHappenError("Could not get a value for " + randDouble + " " + this);
	}
	
	@Override
	public String toString(){
		return attributeClass + "=" + Arrays.toString(probabilities);
	}
	
	private int[] getIdxsByAscProb(){
		int [] idxsSortedByProbs = new int[attributeClass.getDegree()];
		for(int i = 0; i < idxsSortedByProbs.length; i++){
			idxsSortedByProbs[i] = i;
		}
		
		//Bubble sort of the indices by ascending probability
		int temp;
		// Only strictly greater neighbours swap, so ties keep index order. NaN comparisons are
		// false, so NaN entries never swap.
		for(int x = 1; x < idxsSortedByProbs.length; x++){
			for(int y = 0; y < idxsSortedByProbs.length - x; y++){
				if(probabilities[idxsSortedByProbs[y]] > probabilities[idxsSortedByProbs[y + 1]]){
					temp = idxsSortedByProbs[y+1];
					idxsSortedByProbs[y+1] = idxsSortedByProbs[y];
					idxsSortedByProbs[y] = temp;
				}
			}
		}
		return idxsSortedByProbs;
	}
	
	public AttributeClass getAttributeClass(){
		return attributeClass;
	}

	public Attribute getDiscreteValue(){
		if(mostLikely == UNKNOWN_INDEX){
			mostLikely = calcMostLikelyIndex();
		}
		
		
		// Demands exactly 1.0. A value like 0.9999999 throws.
		if(probabilities[mostLikely] == 1.0){
			return new Attribute(attributeClass, mostLikely);
		}else{
			throw new IllegalArgumentException(this + " does not have one absolute class");
		}
	}
	
	public Attribute getMostLikelyAttribute(){
		if(mostLikely == UNKNOWN_INDEX){
			mostLikely = calcMostLikelyIndex();
		}
		
		return new Attribute(attributeClass, mostLikely);
	}
	
	private byte calcMostLikelyIndex(){
		//Get the most probable attribute in this distribution
		int [] sortedIdxs = getIdxsByAscProb();
		// Takes the last index in ascending order. Because the sort is stable, ties go to the
		// highest index.
		return (byte) sortedIdxs[sortedIdxs.length - 1];
	}
	
	public double getProbability(int vId){
		return probabilities[vId];
	}
	
	public ProbabilityDistribution setProbability(int val, double probability){
		// Invalidates the cache even when the write below fails or the length check throws.
		mostLikely = UNKNOWN_INDEX;
		probabilities[val] = probability;
		
		return this;
	}
	
	public ProbabilityDistribution setProbabilities(double [] probability){
		mostLikely = UNKNOWN_INDEX;
		if(probabilities.length != probability.length){
			throw new IllegalArgumentException("Probabilities was degree " + probability.length  + " not " + probabilities.length);
		}
		
		// Copies the values, so the caller may reuse its array.
		System.arraycopy(probability, 0, probabilities, 0, probabilities.length);
		return this;
	}
	
	/**
	 * Create an absolute distribution with the given value
	 * @param var AttributeClass to get values from
	 * @param value The certain value of var
	 * @return Absolute Probability for var
	 */
	public static ProbabilityDistribution createAbsoluteDistribution(AttributeClass var, int value){
		ProbabilityDistribution dist = new ProbabilityDistribution(var);
		
		for(int i = 0; i < var.getDegree(); i++){
			if(i == value){
				dist.setProbability(i, 1);
			}else{
				dist.setProbability(i, 0);
			}
		}
		
		return dist;
	}
	
	/**
	 * Create a distribution with every probability set to 0
	 * for the given AttributeClass
	 * @param var AttributeClass to get values from
	 * @return An empty probability distribution for var
	 */
	public static ProbabilityDistribution createEmptyDistribution(AttributeClass var){
		ProbabilityDistribution dist = new ProbabilityDistribution(var);
		
		for(int i = 0; i < var.getDegree(); i++){
			dist.setProbability(i, 0);
		}
		
		return dist;
	}
	
	/**
	 * Create a new distribution with equal probabilities
	 * for the given attribute
	 * @param var AttributeClass to get values from
	 * @return Equal distribution for var
	 */
	public static ProbabilityDistribution createEqualDistribution(AttributeClass var){
		ProbabilityDistribution dist = new ProbabilityDistribution(var);
		int num = var.getDegree();
		// Computed in float and then widened to double. For degree 3 each entry is
		// 0.3333333432674408, so the sum is not exactly 1.
		float prob = 1f / num;
		for(int i = 0; i < num; i++){
			dist.setProbability(i, prob);
		}
		
		return dist;
	}
	
	/**
	 * Create a distribution with random probabilities summing to 1
	 * @param var AttributeClass to get values from
	 * @return Random distribution for var
	 */
	public static ProbabilityDistribution createRandomDistribution(AttributeClass var){
		ProbabilityDistribution dist = new ProbabilityDistribution(var);
		double upperBound = 1;
		
		double rand = -1;
		int i = 0;
		// Each of the first degree-1 entries is drawn below the remaining mass, and the last entry
		// takes the remainder. For degree 3, draws of 0.6 then 0.3 leave 0.1.
		for(;i < var.getDegree() - 1; i++){
			rand = nextDouble(RandomFactory.getRandomGenerator(), upperBound);
			
			dist.setProbability(i, rand);
			upperBound = upperBound - rand;
		}
		
		dist.setProbability(i, upperBound);
		
		return dist;
	}
	
	/**
	 * Retries up to 1000 draws looking for a value below upper. If none is found it returns the
	 * tiny positive Double.MIN_VALUE.
	 */
	private static double nextDouble(Random rand, double upper){
		int limit = 1000;
		double value;
		
		for(int count = 0; count < limit; count++){
			value = rand.nextDouble();
			value = Math.abs(value);
			
			if(value < upper){
				return value;
			}
		}
		
		return Double.MIN_VALUE;
	}
	
	
	/**
	 * Will create an EQUAL distribution if every probability of dist is NaN,
	 * otherwise dist is returned unchanged
	 * @param dist distribution to check
	 * @return dist or an equal distribution for its AttributeClass
	 */
	public static ProbabilityDistribution shieldNaNEqual(ProbabilityDistribution dist){
		// Any non-NaN entry returns dist itself, not a copy.
		for(int i = 0; i < dist.getAttributeClass().getDegree(); i++){
			if(!Double.isNaN(dist.getProbability(i))){
				return dist;
			}
		}
		
		return ProbabilityDistribution.createEqualDistribution(dist.getAttributeClass());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attributeClass == null) ? 0 : attributeClass.hashCode());
		// Hash and equality depend on the mutable probabilities. Changing a distribution while it
		// is a hash key breaks lookups. Arrays.equals treats NaN as equal to NaN.
		result = prime * result + Arrays.hashCode(probabilities);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProbabilityDistribution other = (ProbabilityDistribution) obj;
		if (attributeClass == null) {
			if (other.attributeClass != null)
				return false;
		} else if (!attributeClass.equals(other.attributeClass))
			return false;
		if (!Arrays.equals(probabilities, other.probabilities))
			return false;
		return true;
	}
}
