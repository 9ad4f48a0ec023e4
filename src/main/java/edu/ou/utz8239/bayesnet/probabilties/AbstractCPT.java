/*
 * Holds the shape of a conditional probability table for one variable given an ordered list of
 * conditional classes, and checks each Criteria before passing it to a subclass. Subclasses pick
 * the row type R and convert between Criteria and R, while the public get and set methods validate
 * first and then convert. A criteria that is the same object as Criteria.EMPTY skips the checks
 * and reads or writes one separate distribution, used when there are no conditionals.
 */
package edu.ou.utz8239.bayesnet.probabilties;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractCPT<R> 
						implements ConditionalProbabilityTable {
	
	protected final AttributeClass variable;
	protected final List<AttributeClass> conditionals;	
	/**
	 * Product of the conditionals' degrees: conditionals with 2 and 3 values give 6 rows, and no
	 * conditionals give 1.
	 */
	protected final int numberOfRows;	
	/**
	 * Number of conditionals, not the number of values of the variable.
	 */
	protected final int degree;	
	private ProbabilityDistribution noCondsDist = null;

	public AbstractCPT(AttributeClass clazz, List<AttributeClass> conds) {
		
		if (conds == null) {
			conds = Collections.emptyList();
		}
		
		// Duplicates are found through AttributeClass equality, which compares names only.
		Set<AttributeClass> set = new HashSet<AttributeClass>(conds);
		
		if (set.size() != conds.size()) {
			throw new IllegalArgumentException(
					"CPT cannot have duplicate conditionals.  Given  " + conds);
		}
		
		this.variable = clazz;		
		this.degree = conds.size();

		int n = 1;
		for (AttributeClass c : conds) {
			n *= c.getDegree();
		}

		this.numberOfRows = n;
		
		this.conditionals = Collections.unmodifiableList(conds);
	}
	
	protected abstract void setDistributionWithConds(R row, ProbabilityDistribution dist);
	
	protected abstract ProbabilityDistribution getDistributionWithConds(R row);
	
	protected abstract R convertToRow(Criteria criteria);
	
	protected abstract Criteria convertToCriteria(R row);		
	
	public AttributeClass getVariable() { return variable; }
	
	/**
	 * Advances the given index array like an odometer, bounded by max per position.
	 */
	void increment(byte[] toInc, byte[] max) {
		// The rightmost position changes fastest, and max[i] is the largest allowed value,
		// inclusive. Example: {0,1} with max {1,1} becomes {1,0}, and {1,1} wraps to {0,0}.
		for (int i = toInc.length - 1; i >= 0; i--) {			
			if (toInc[i] < max[i]) {
				toInc[i]++;
				return;
			} else {
				toInc[i] = 0;
			}
		}
	}
	
	public ProbabilityDistribution getDistribution(Criteria criteria) {
		if (criteria == Criteria.EMPTY)
			return noCondsDist;
		
		assertCorrectDegree(criteria);
		assertCorrectConds(criteria);
		
		return getDistributionWithConds(convertToRow(criteria));
	}
	
	public int getDegree() { return degree; }
	
	private void assertCorrectConds(Criteria c) {
		AttributeClass cond = null;
		
		for (Iterator<AttributeClass> iterator = this.conditionals.iterator(); iterator.hasNext();) {
			cond = iterator.next();
			
			if (!c.containsAttributeClass(cond)) {
				throw new IllegalArgumentException("Expected conditional" + cond + 
						" but provided with " + c);
			}
		}
	}
	
	private void assertCorrectDegree(Criteria c) {
		// The count check runs first, so a criteria with extra or missing conditionals is rejected
		// before the class-by-class check.
		if (c.getDegree() != this.degree) {
			throw new IllegalArgumentException("Expected " + this.degree + 
					" conditionals but provided with " + c.getDegree());
		}		
	}
	
	public void setDistribution(Criteria criteria, ProbabilityDistribution dist) {
		if (criteria == Criteria.EMPTY) {
			noCondsDist = dist;
		} else {					
			assertCorrectDegree(criteria);
			assertCorrectConds(criteria);
			
			setDistributionWithConds(convertToRow(criteria),dist);
		}
	}
	
	public int getSize() { return this.numberOfRows; }
		
	public List<AttributeClass> getConditionals() { return conditionals; }
}
