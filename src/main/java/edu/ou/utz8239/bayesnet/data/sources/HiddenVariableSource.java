package edu.ou.utz8239.bayesnet.data.sources;

import edu.ou.utz8239.bayesnet.exceptions.DataTableException;
import edu.ou.utz8239.bayesnet.probabilties.AttributeClass;
import edu.ou.utz8239.bayesnet.probabilties.ProbabilityDistribution;

import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntProcedure;
import gnu.trove.TObjectProcedure;

/**
 * A data source that hosts and provides hidden attributes. The data is provided by initializing
 * these nodes, by default from a random distribution
 * 
 * 
 */
public class HiddenVariableSource extends MemoryBasedInstanceSource {

    /**
     * Gives each hidden value a random distribution over the variable's values.
     */
    private static final HiddenInitializationStrategy DEFAULT_INITIALIZATION_STRATEGY = new HiddenInitializationStrategy() {

	@Override
	public ProbabilityDistribution initialize(int id, AttributeClass variable) {
	    return ProbabilityDistribution.createRandomDistribution(variable);
	}
    };

    /**
     * Create a new data source of hidden elements initialized to a random distribution for those elements
     * 
     * @param ks The IDs of the elements
     * @param hVars The variables to use
     */
    public HiddenVariableSource(TIntHashSet ks, THashSet<AttributeClass> hVars) {
	this(ks, hVars, DEFAULT_INITIALIZATION_STRATEGY);
    }

    /**
     * Create a new data source of hidden elements initialized by the given strategy
     * 
     * @param ks The IDs of the elements
     * @param hVars The variables to use
     * @param strategy The strategy to use to initialize the values
     */
    public HiddenVariableSource(TIntHashSet ks, final THashSet<AttributeClass> hVars, final HiddenInitializationStrategy strategy) {
	// Fills every key with every hidden variable at construction; for example, 100 keys and 2
	// variables give 200 entries. Failures are rethrown unchecked because the procedures cannot
	// throw checked exceptions. Returning true keeps both iterations going.
	ks.forEach(new TIntProcedure() {

	    @Override
	    public boolean execute(final int id) {
		hVars.forEach(new TObjectProcedure<AttributeClass>() {
		    @Override
		    public boolean execute(AttributeClass var) {
			try {
			    setValue(id, var, strategy.initialize(id, var));
			} catch (DataTableException e) {
			    throw new RuntimeException("Error initializing hidden variable source", e);
			}
			return true;
		    }

		});
		return true;
	    }
	});
    }
}
