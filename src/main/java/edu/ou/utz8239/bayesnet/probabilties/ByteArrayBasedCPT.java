/*
 * Stores a conditional probability table sparsely, keyed by a list of byte values with one entry
 * per conditional class in list order, in a TreeMap ordered by ByteArrayComparator. Only
 * distributions with some non-zero probability are kept: storing an all-zero one removes the row,
 * and looking up an absent row yields a fresh all-zero distribution. Rows are validated against
 * the conditionals' degrees when first stored. Iteration does not read the map; it enumerates
 * combinations of conditional values, or the single empty criteria when there are no conditionals,
 * converting each byte list to a Criteria.
 */
package edu.ou.utz8239.bayesnet.probabilties;

import gnu.trove.TByteArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

public class ByteArrayBasedCPT extends AbstractCPT<TByteArrayList> {
	
	/**
	 * Keys are compared by content through the comparator, so a lookup with an equal but distinct
	 * list finds the stored row.
	 */
	private Map<TByteArrayList, ProbabilityDistribution> rows = new TreeMap<TByteArrayList, ProbabilityDistribution>(new ByteArrayComparator());
	
	/**
	 * Yields numberOfRows criteria by stepping a byte index array from all zeros, with max holding
	 * each position's largest value; for two conditionals of 2 and 3 values, max is [1, 2].
	 */
	private class BCPTIterator implements Iterator<Criteria>{
		private byte[] initial;
		private byte[] max;
		private int returned = 0;
		
		public BCPTIterator(){
			initial = new byte[conditionals.size()];
			max = new byte[conditionals.size()];
			
			for(int x = 0; x < initial.length; x++){
				initial[x] = 0;
				max[x] = (byte) (conditionals.get(x).getDegree() -1); 
			}
		}
		
		@Override
		public boolean hasNext() {
			if(returned < numberOfRows){
				return true;
			}else{
				return false;
			}
		}

		@Override
		public Criteria next() {
			if(returned >= numberOfRows){
				throw new NoSuchElementException();
			}
			
			// The current indices are copied before the Criteria is built, because increment then
			// changes initial in place.
			Criteria c = convertToCriteria(new TByteArrayList(Arrays.copyOf(initial, initial.length)));
			increment(initial, max);
			returned++;
			return c;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	private class ByteArrayComparator implements Comparator<TByteArrayList>{

		@Override
		public int compare(TByteArrayList o1, TByteArrayList o2) {
			// Shorter lists order first; lists of equal length compare position by position as
			// signed bytes, so [0, 2] sorts before [1, 0] at the first position.
			int result = (o1.size() == o2.size()? 0 : o1.size() < o2.size()? -1 : 1);
			if(result != 0){
				return result;
			}
			
			for(int i = 0; i < o1.size(); i++){
				byte b1 = o1.get(i);
				byte b2 = o2.get(i);
				
				result = b1 == b2 ? 0 : b1 < b2 ? -1 : 1;
				if(result != 0){
					return result;
				}
			}
			return result;
		}
	}
	
	public ByteArrayBasedCPT(AttributeClass clazz, List<AttributeClass> conds){
		super(clazz, conds);
	}
	
	/**
	 * An absent row yields a new all-zero distribution for the variable, matching how
	 * setDistributionWithConds drops all-zero rows.
	 */
	@Override
	public ProbabilityDistribution getDistributionWithConds(TByteArrayList row) {
		ProbabilityDistribution dist = rows.get(row);
		if(dist == null){
			return ProbabilityDistribution.createEmptyDistribution(variable);
		}else{
			return dist;
		}
	}
	
	/**
	 * Number of rows actually stored in the table
	 * @return count of stored rows
	 */
	public int getActualTableSizeUsed(){
		return rows.size();
	}

	/**
	 * A NaN probability counts as non-zero here, so an unset distribution is stored rather than
	 * dropped.
	 */
	private boolean isDistEmpty(ProbabilityDistribution dist){
		for(byte i = 0; i < dist.getAttributeClass().getDegree(); i++){
			if(dist.getProbability(i) != 0){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void setDistributionWithConds(TByteArrayList row, ProbabilityDistribution dist) {
		// Removal happens before validation, so an all-zero distribution never throws, whatever
		// row is given.
		if(isDistEmpty(dist)){
			rows.remove(row);
			return;
		}
		
		// Replacing an existing row needs no checks, since the key already passed them when it was
		// first stored.
		if(rows.containsKey(row)){
			rows.put(row, dist);
		}else{
			if(row.size() != degree){
				throw new IllegalArgumentException("Excpected row of degree " + degree + " but got " + row.size());
			}
			
			for(int i = 0; i < degree; i++){
				byte val = row.get(i);
				if(! (val < conditionals.get(i).getDegree() && val >= 0)){
					throw new IllegalArgumentException("Got a value of " + val + " for an attribute with degree " + conditionals.get(i).getDegree());
				}
			}
			
			// The clone, not the caller's list, becomes the key, so later changes to row do not
			// disturb the map's ordering.
			rows.put((TByteArrayList) row.clone(), dist);
		}
	}

	@Override
	public String toString(){
		// Walks every combination the iterator yields, not only the rows stored in the map.
		Iterator<Criteria> rows = iterator();
		StringBuffer buffer = new StringBuffer();
		
		while(rows.hasNext()){
			Criteria c = rows.next();
			buffer.append(getDistribution(c) + "\t" + c + "\n");
		}
		
		return buffer.toString();
	}

	@Override
	protected TByteArrayList convertToRow(Criteria criteria) {
		TByteArrayList array = new TByteArrayList(criteria.getDegree());
		
		for(AttributeClass attr: conditionals){
			array.add(criteria.findAttribute(attr).getValue());
		}
		
		return array;
	}
	
	@Override
	protected Criteria convertToCriteria(TByteArrayList row) {
		Set<Attribute> attrs = new HashSet<Attribute>();
		
		for(int x = 0; x < conditionals.size(); x++){
			attrs.add(new Attribute(conditionals.get(x), row.get(x)));
		}
		
		return Criteria.createFromAttributes(attrs);
	}

	@Override
	public Iterator<Criteria> iterator() {
		// With no conditionals the table has one row, reported as Criteria.EMPTY exactly once.
		if(degree == 0){
			return new Iterator<Criteria>() {
				boolean returned = false;
				@Override
				public boolean hasNext() {
					return !returned;
				}
	
				@Override
				public Criteria next() {
					if(returned){
						throw new NoSuchElementException();
					}
					returned = true;
					return Criteria.EMPTY;
				}
				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
				
			};
		}else{
			return new BCPTIterator();
		}
	}
	
	
	/**
	 * Builds a table with eight conditionals of eight values each over a three-valued variable,
	 * then prints every row and the size.
	 */
	public static void main(String [] args){
		List<AttributeClass> conds = new ArrayList<AttributeClass>();
		conds.add(new AttributeClass("test1", "a1", "b1", "c1", "d1", "e1", "f1", "g1", "h1"));
		conds.add(new AttributeClass("test2", "a2", "b2", "c2", "d2", "e2", "f2", "g2", "h2"));
		conds.add(new AttributeClass("test3", "a3", "b3", "c3", "d3", "e3", "f3", "g3", "h3"));
		conds.add(new AttributeClass("test4", "a4", "b4", "c4", "d4", "e4", "f4", "g4", "h4"));
		conds.add(new AttributeClass("test5", "a5", "b5", "c5", "d5", "e5", "f5", "g5", "h5"));
		conds.add(new AttributeClass("test6", "a6", "b6", "c6", "d6", "e6", "f6", "g6", "h6"));
		conds.add(new AttributeClass("test7", "a7", "b7", "c7", "d7", "e7", "f7", "g7", "h7"));
		conds.add(new AttributeClass("test8", "a8", "b8", "c8", "d8", "e8", "f8", "g8", "h8"));
		
		ConditionalProbabilityTable table = new ByteArrayBasedCPT(new AttributeClass("test", "a", "b", "c"), conds);
		System.out.println(table);
		System.out.println("Table has size " + table.getSize());
	}
	
}
