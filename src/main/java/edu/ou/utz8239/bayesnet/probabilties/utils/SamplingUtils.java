/*
 * Draws random samples, with or without replacement, from int arrays or collections using the
 * shared RandomFactory generator.
 */
package edu.ou.utz8239.bayesnet.probabilties.utils;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SamplingUtils {
	
	public static int[] sampleWithReplacement(final int[] instances, final int n){
		
		TIntArrayList instancesList = new TIntArrayList(instances);
		TIntArrayList samples = new TIntArrayList(n);
		
		for(int i = 0; i < n; i++){
			// Each draw picks any position uniformly; an empty input with n>0 makes nextInt(0)
			// throw IllegalArgumentException.
			final int idx = RandomFactory.getRandomGenerator().nextInt(instancesList.size());
			samples.add(instancesList.get(idx));
		}
		
		return samples.toNativeArray();
		
	}

	public static <T> List<T> sampleWithReplacement(final Collection<T> instances, final int n){
		
		List<T> instancesList = new ArrayList<T>(instances);
		List<T> samples = new ArrayList<T>();
		
		for(int i = 0; i < n; i++){
			final int idx = RandomFactory.getRandomGenerator().nextInt(instancesList.size());
			samples.add(instancesList.get(idx));
		}
		
		return samples;
		
	}
	
	public static <T> Set<T> sampleWithoutReplacement(final Collection<T> instances, final int n){

		// Duplicates collapse in the HashSet first, so n is checked against the number of distinct
		// elements.
		Set<T> instancesSet = new HashSet<T>(instances);

		if(n > instancesSet.size()){
			throw new IllegalArgumentException("Can't sample " + n + " instances with data of size " + instances.size());
		}else if(n == instancesSet.size()){
			// Taking every element needs no random draws.
			return instancesSet;
		}else{

			final List<T> instancesSetList = new ArrayList<T>(instancesSet);
			
			// The set is reused as the output, and removing each picked index from the list stops
			// an element being drawn twice.
			instancesSet.clear();
			for(int i = 0; i < n; i++){
			
				final int idx = RandomFactory.getRandomGenerator().nextInt(instancesSetList.size());
				instancesSet.add(instancesSetList.get(idx));
				
				instancesSetList.remove(idx);
				
			}
			
		}
		
		return instancesSet;
		
	}
	
	public static int[] sampleWithoutReplacement(final int[] instances, final int n){
		
		TIntArrayList instancesList = new TIntArrayList(instances);
		
		// Unlike the collection version, equal values are not merged, and each array position can
		// be drawn once. An n equal to the length returns the input in its original order.
		if(n > instancesList.size()){
			throw new IllegalArgumentException("Can't sample " + n + " instances with data of size " + instances.length);
		}else if(n == instancesList.size()){
			return instancesList.toNativeArray();
		}else{
			
			TIntArrayList samples = new TIntArrayList(n);
			for(int i = 0; i < n; i++){
				final int idx = RandomFactory.getRandomGenerator().nextInt(instancesList.size());
				// Trove's remove returns the value at idx and shrinks the list.
				samples.add(instancesList.remove(idx));
			}
			
			return samples.toNativeArray();
			
		}
		
	}
	
}
