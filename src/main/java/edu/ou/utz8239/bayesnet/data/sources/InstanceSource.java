package edu.ou.utz8239.bayesnet.data.sources;

import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.Attribute;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.Criteria;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.THashSet;
import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntProcedure;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Data source for inference. This includes data sources that are based in RAM
 * and data sources that are backed by persistant storage. This allows the
 * funtioniality of BayesNetCreator to work on massive datasets or smaller
 * datasets.
 * 
 * 
 */
public abstract class InstanceSource {

    /**
     * Give values to a random variable
     * 
     * @param key The key of the element
     * @param randVar The random variable
     * @param values The values of the variable for the provided key
     * @throws DataTableException Thrown when an error occurs loading/storing the value
     */
    public abstract void setValue(int key, AttributeClass randVar, ProbabilityDistribution values) throws DataTableException;

    /**
     * Get values from this random variable
     * 
     * @param key The key of the element to get values from
     * @param randVar The random variable
     * @return The probability distribution for the given variable
     * @throws DataTableException Thrown when an error occurs loading the given value
     */
    public abstract ProbabilityDistribution getValue(int key, AttributeClass randVar) throws DataTableException;

    /**
     * Get the number of elements in the building block
     * 
     * @return The number of elements
     */
    public abstract int getSize();

    /**
     * Get the keys controlled by this object WARINING: it is absolutely
     * necessary that a source provide at least one variable. If the user does
     * not want this, they can wrap the source. This source should throw
     * exceptions according to the contract described in {@link #getValue(int, AttributeClass)}
     * 
     * @return The keys controlled by this object
     */
    public abstract TIntHashSet getProvidedKeys();

    /**
     * Get the classes provided by this object
     * 
     * @return The classes provided by this object.
     */
    public abstract THashSet<AttributeClass> getProvidedClasses();

    /**
     * Get the values of several variables
     * 
     * @param id The ID to get the values for
     * @param randVars A list of random variables
     * @return a Map of the given variables and the probability distributions
     *         for that random variable
     * @throws DataTableException Thrown when an error occurs loading the given
     *             value
     */
    public Map<AttributeClass, ProbabilityDistribution> getValues(int id, Set<AttributeClass> randVars) throws DataTableException {
	// Variables are not skipped: the first getValue failure propagates and no partial map is
	// returned.
	Map<AttributeClass, ProbabilityDistribution> values = new HashMap<AttributeClass, ProbabilityDistribution>();

	for (AttributeClass var : randVars) {
	    values.put(var, getValue(id, var));
	}

	return values;
    }

    /**
     * Count the number of weighted occurances of the given criteria. The result
     * if  a special estimate, if the columns that contain the assignments are not
     * fully observed.
     * 
     * @param ids The IDs to look at
     * @param criteria The criteria to count
     * @return The number of occurances
     * @throws DataTableException
     */
    public double count(TIntArrayList ids, Criteria criteria) throws DataTableException {
	// A null or empty criteria matches every id, so the count is just the number of ids.
	if(criteria == null || criteria.equals(Criteria.EMPTY)) {
	    return ids.size();
	} else {
	    CountingProcedure proc = new CountingProcedure(criteria);
	    ids.forEach(proc);
	    
	    return proc.getCount();
	}
    }

    /**
     * Check if a given set of assignments are in the data set for the
     * associated id
     * 
     * @param id The ID to check for
     * @param assignments The assignments to check for
     * @throws DataTableException
     */
    public boolean matches(int id, Set<Attribute> assignments) throws DataTableException {
	// Only the most likely value is compared, so an uncertain distribution matches its mode. An
	// empty assignment set matches every id.
	for (Attribute assignment : assignments) {
	    if (getValue(id, assignment.getVariable()).getMostLikelyAttribute().getValue() != assignment.getValue()) {
		return false;
	    }
	}

	return true;
    }

    /**
     * For each id, adds the product of each criterion's probability. For example, with P(A=a)=1
     * and P(B=b)=0.3 for one id, criteria A=a, B=b add 0.3. Fully observed rows add exactly 0 or
     * 1.
     */
    private class CountingProcedure implements TIntProcedure {

	private double count = 0;
	private final Criteria criteria;

	public CountingProcedure(Criteria criteria) {
	    this.criteria = criteria;
	}

	@Override
	public boolean execute(int id) {
	    // Weights each instance by the probability of the criteria, so that
	    // partially observed values still contribute to the count
	    double multiplier = 1;

	    for (Attribute assignment : criteria) {
		try {
		    multiplier *= getValue(id, assignment.getVariable()).getProbability(assignment.getValue());
		} catch (DataTableException e) {
		    // Rethrown unchecked because execute cannot throw checked exceptions; this aborts the
		    // whole count.
		    throw new RuntimeException("Error when counting for " + id + " on " + criteria, e);
		}
	    }
	    count += multiplier;
	    return true;
	}

	public double getCount() {
	    return count;
	}
    }
}
