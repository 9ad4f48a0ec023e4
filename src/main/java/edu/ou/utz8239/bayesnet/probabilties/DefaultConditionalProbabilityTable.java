/*
 * Holds a dense conditional probability table: the constructor computes the row count as the
 * product of the conditional classes' degrees and fills a TreeMap with one fresh distribution per
 * combination of their values, or a single row under Criteria.EMPTY when there are no
 * conditionals. Lookups and updates take a Criteria and check that its attribute count equals the
 * number of conditionals before touching the map. Filtered views and counts pass each row key to a
 * CPTFilter.
 */
package edu.ou.utz8239.bayesnet.probabilties;

import edu.ou.utz8239.bayesnet.probabilties.utils.CPTFilter;

import gnu.trove.TObjectProcedure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DefaultConditionalProbabilityTable {
	/**
	 * Counts the criteria a filter accepts; execute always returns true so a Trove traversal
	 * visits every element.
	 */
	private class Counter implements TObjectProcedure<Criteria>{
		private long count = 0;
		private final CPTFilter filter;
		
		public Counter(CPTFilter filter){
			this.filter = filter;
		}
		
		@Override
		public boolean execute(Criteria object) {
			if(filter.accept(object)){
				count++;
			}
			return true;
		}
		
		public long getCount(){
			return count;
		}
	}
	
	private final Map<Criteria, ProbabilityDistribution> rows;
	private final Set<AttributeClass> conditionals;
	private final AttributeClass variable;
	private int numberOfRows;
	private final int degree;
	
	public DefaultConditionalProbabilityTable(AttributeClass var, AttributeClass...classes){
		this(var, new HashSet<AttributeClass>(Arrays.asList(classes)));
	}
	
	public DefaultConditionalProbabilityTable(AttributeClass var){
		this(var, (Set<AttributeClass>) null);
	}
	
	/**
	 * A null set is treated as no conditionals. The set is copied, so later changes to conds do
	 * not affect the table.
	 */
	public DefaultConditionalProbabilityTable(AttributeClass var, Set<AttributeClass> conds){
		if(conds == null){
			conds = new HashSet<AttributeClass>();
		}
		
		// The row count starts at 1 and multiplies in each class's degree, so two three-valued
		// conditionals give 9 rows and none gives 1.
		numberOfRows = 1;
		for(AttributeClass clazz: conds){
			numberOfRows = numberOfRows * clazz.getDegree();
		}
		
		// Every row starts with an unknown (all NaN) distribution until setDistribution stores one.
		rows = new TreeMap<Criteria, ProbabilityDistribution>();
		variable = var;
		conditionals = Collections.unmodifiableSet(new HashSet<AttributeClass>(conds));
	
		degree = conds.size();
		initRows();
	}
	
	public int getSize(){
		return numberOfRows;
	}
	
	
	private void initRows(){
		if(degree != 0){
			// The HashSet's iteration order fixes which position each class takes in the index
			// arrays; the resulting Criteria are sorted anyway, so that order does not show in the
			// keys.
			ArrayList<AttributeClass> listOfClasses = new ArrayList<AttributeClass>(conditionals);
			int [] currentIdxs = new int[listOfClasses.size()];
			int [] idxLimits = new int[listOfClasses.size()];
			
			for(int i = 0; i < listOfClasses.size(); i++){
				idxLimits[i] = listOfClasses.get(i).getDegree() -1;
				currentIdxs[i] = 0;
			}
			
			// Stops once the map holds numberOfRows keys; increment steps through each combination
			// of indices in turn before repeating.
			while(rows.size() < numberOfRows){
				rows.put(criteriaFromCondIdxs(listOfClasses, currentIdxs), new ProbabilityDistribution(variable));
				increment(currentIdxs, idxLimits);
			}
		}else{
			rows.put(Criteria.EMPTY, new ProbabilityDistribution(variable));
		}
	}
	
	/**
	 * Advances the indices like an odometer, the last position fastest: with max [2, 2], [0, 2]
	 * becomes [1, 0], and [2, 2] wraps to [0, 0].
	 */
	private void increment(int [] toInc, int [] max){
		for(int i = toInc.length - 1; i >= 0; i--){
			if(toInc[i] < max[i]){
				toInc[i] = toInc[i] + 1;
				return;
			}else{
				toInc[i] = 0;
			}
		}
	}
	
	private Criteria criteriaFromCondIdxs(List<AttributeClass> conds, int [] idxs){
		Set<Attribute> attrs = new HashSet<Attribute>();
		for(int i = 0; i < conds.size(); i++){
			AttributeClass clazz = conds.get(i);
			// Indices are narrowed to byte, the value type Attribute takes here.
			attrs.add(new Attribute(clazz, (byte) idxs[i]));
		}
		return Criteria.createFromAttributes(attrs); 
	}
	
	public boolean hasConditionals(){
		if(degree > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the TreeMap's key set, a live view backed by the row map rather than a copy.
	 */
	public Set<Criteria> getRows(){
		return rows.keySet();
	}
	
	/**
	 * Returns a new HashSet of the accepted keys, so changing it leaves the table alone.
	 */
	public Set<Criteria> getRows(CPTFilter filter){
		Set<Criteria> results = new HashSet<Criteria>();
		
		for(Criteria crit: rows.keySet()){
			if(filter.accept(crit)){
				results.add(crit);
			}
		}
		
		return results;
	}
	
	public Set<AttributeClass> getConditionals(){
		return conditionals;
	}
	
	public long countRows(CPTFilter filter){
		long count = 0;
		
		for(Criteria crit: rows.keySet()){
			if(filter.accept(crit)){
				count++;
			}
		}
		
		return count;
	}
	
	@Override
	public String toString(){
		// With no conditionals only the single distribution is printed, without a criteria column.
		if(degree == 0){
			return toStringSimpleTable();
		}
		
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<Criteria, ProbabilityDistribution> row: rows.entrySet()){
			builder.append(row.getValue()).append("\t").append(row.getKey()).append("\n");
		}
		
		return builder.toString();
	}
	
	private String toStringSimpleTable(){
		return rows.get(Criteria.EMPTY).toString();
	}
	
	public AttributeClass getVariable(){
		return variable;
	}

	/**
	 * A null criteria stands for the empty criteria of an unconditional table. The given
	 * distribution is stored itself, not copied, replacing any earlier entry, and the table is
	 * returned for chaining.
	 */
	public DefaultConditionalProbabilityTable setDistribution(ProbabilityDistribution dist, Criteria criteria){
		if(criteria == null){
			criteria = Criteria.EMPTY;
		}
		
		if(criteria.getDegree() != degree){
			throw new IllegalArgumentException("Attributes supplied are of invalid degree. Degree " + degree +  " supplied "  + criteria);
		}
		
		rows.put(criteria, dist);
		
		return this;
		
	}
	
	/**
	 * NaN probabilities count as non-zero here, so only a distribution of all zeros is empty.
	 */
	private boolean isEmpty(ProbabilityDistribution dist){
		for(int i = 0; i < dist.getAttributeClass().getDegree(); i++){
			if(dist.getProbability(i) != 0){
				return false;
			}
		}
		return true;
	}
	
	private boolean containsAllClasses(Set<AttributeClass> classes, Criteria criteria){
		for(AttributeClass clazz: classes){
			if(!criteria.containsAttributeClass(clazz)){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * A criteria with the right attribute count but other classes or out-of-range values finds no
	 * row and throws, since every valid combination was filled at construction.
	 */
	public ProbabilityDistribution getDistribution(Criteria criteria){
		if(criteria == null){
			criteria = Criteria.EMPTY;
		}
		
		if(criteria.getDegree() != degree){
			throw new IllegalArgumentException("Attributes supplied are of invalid degree. Degree " + degree +  " supplied "  + criteria);
		}
		
		ProbabilityDistribution dist = rows.get(criteria);
		if(dist == null){
			throw new IllegalArgumentException("No distribution found for " + criteria);
		}
		
		return dist;
	}
	
	/**
	 * Builds a three-valued variable with two three-valued conditionals, giving 9 rows, and prints
	 * them.
	 */
	public static void main(String [] args){
		DefaultConditionalProbabilityTable table = new DefaultConditionalProbabilityTable(new AttributeClass("test", "a", "b", "c"), new AttributeClass("test1", "a1", "b1", "c1"), new AttributeClass("test3", "a3", "b3", "c3"));
		System.out.println(table);
	}
}
